package com.almero.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The phone's Bluetooth adapter, as Robolectric gives it, with the HCI snoop log mode that
 * Robolectric lacks: the mode set is the mode read.
 */
@Implements(BluetoothAdapter.class)
public class ShadowSnoopLogBluetoothAdapter extends ShadowBluetoothAdapter {
	private int mSnoopLogMode = BluetoothAdapter.BT_SNOOP_LOG_MODE_DISABLED;

	@Implementation
	protected int setBluetoothHciSnoopLoggingMode(int mode) {
		// Any mode is kept and succeeds; Android rejects undefined modes.
		mSnoopLogMode = mode;
		return BluetoothStatusCodes.SUCCESS;
	}

	@Implementation
	protected int getBluetoothHciSnoopLoggingMode() {
		return mSnoopLogMode;
	}
}
