package com.almero.framework;

import android.app.admin.DevicePolicyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's addition to android.app.admin.DevicePolicyManager: the touch mode of
 * each touch panel type (1 = rear), kept by type.
 */
public final class AlmeroDevicePolicyManager {
	public static final Map<Integer, Integer> touchModes = new HashMap<Integer, Integer>();

	private AlmeroDevicePolicyManager() {
	}

	public static void setTouchMode(DevicePolicyManager manager, int type, int mode) {
		PhoneLog.add("DevicePolicyManager.setTouchMode(" + type + ", " + mode + ")");
		touchModes.put(type, mode);
	}
}
