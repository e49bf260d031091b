package com.almero.framework;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the maker's additions to android.bluetooth.BluetoothAdapter. Each switch is kept
 * in a plain field.
 */
public final class AlmeroBluetoothAdapter {
	public static boolean sspDebugMode = false;
	public static boolean rfDutTest = false;

	private AlmeroBluetoothAdapter() {
	}

	public static void configSSPDebugMode(BluetoothAdapter adapter, boolean enable) {
		PhoneLog.add("BluetoothAdapter.configSSPDebugMode(" + enable + ")");
		sspDebugMode = enable;
	}

	public static void configRFDutTest(BluetoothAdapter adapter, boolean enable) {
		PhoneLog.add("BluetoothAdapter.configRFDutTest(" + enable + ")");
		rfDutTest = enable;
	}
}
