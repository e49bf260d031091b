package com.almero.framework;

import android.app.admin.DevicePolicyManager;

/**
 * Stand-in for the maker's addition to android.app.admin.DevicePolicyManager: the touch mode of
 * each touch panel type (1 = rear), written to PhoneLog.
 */
public final class AlmeroDevicePolicyManager {
	private AlmeroDevicePolicyManager() {
	}

	public static void setTouchMode(DevicePolicyManager manager, int type, int mode) {
		PhoneLog.add("DevicePolicyManager.setTouchMode(" + type + ", " + mode + ")");
	}
}
