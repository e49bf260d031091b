package com.almero.framework;

import android.os.IPowerManager;
import android.os.RemoteException;

/**
 * Stand-in for the maker's additions to android.os.IPowerManager (sleep_screen, wakeup_screen)
 * and for its setTemporaryScreenBrightnessSettingOverride, which SDK 35 no longer holds. The
 * panel state and the brightness asked for are kept in plain fields.
 */
public final class AlmeroIPowerManager {
	public static boolean screenOn = true;
	/** The temporary brightness last set (0-255), or -1. */
	public static int temporaryBrightness = -1;

	private AlmeroIPowerManager() {
	}

	public static void sleep_screen(IPowerManager power) throws RemoteException {
		PhoneLog.add("IPowerManager.sleep_screen()");
		screenOn = false;
	}

	public static void wakeup_screen(IPowerManager power) throws RemoteException {
		PhoneLog.add("IPowerManager.wakeup_screen()");
		screenOn = true;
	}

	public static void setTemporaryScreenBrightnessSettingOverride(IPowerManager power, int brightness)
			throws RemoteException {
		PhoneLog.add("IPowerManager.setTemporaryScreenBrightnessSettingOverride(" + brightness + ")");
		temporaryBrightness = brightness;
	}
}
