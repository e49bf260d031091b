package com.almero.framework;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the maker's additions to android.bluetooth.BluetoothAdapter. Each switch goes to
 * PhoneLog.
 */
public final class AlmeroBluetoothAdapter {
	private AlmeroBluetoothAdapter() {
	}

	public static void configSSPDebugMode(BluetoothAdapter adapter, boolean enable) {
		PhoneLog.add("BluetoothAdapter.configSSPDebugMode(" + enable + ")");
	}

	public static void configRFDutTest(BluetoothAdapter adapter, boolean enable) {
		PhoneLog.add("BluetoothAdapter.configRFDutTest(" + enable + ")");
	}
}
