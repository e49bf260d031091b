package com.almero.framework;

import android.os.IPowerManager;
import android.os.RemoteException;

/**
 * Stand-in for the maker's additions to android.os.IPowerManager (sleep_screen, wakeup_screen)
 * and for its setTemporaryScreenBrightnessSettingOverride, which SDK 35 no longer holds. Each call
 * goes to PhoneLog.
 */
public final class AlmeroIPowerManager {
	private AlmeroIPowerManager() {
	}

	public static void sleep_screen(IPowerManager power) throws RemoteException {
		PhoneLog.add("IPowerManager.sleep_screen()");
	}

	public static void wakeup_screen(IPowerManager power) throws RemoteException {
		PhoneLog.add("IPowerManager.wakeup_screen()");
	}

	public static void setTemporaryScreenBrightnessSettingOverride(IPowerManager power, int brightness)
			throws RemoteException {
		// Only logged, while the platform's binder call applies the override and may throw
		// RemoteException.
		PhoneLog.add("IPowerManager.setTemporaryScreenBrightnessSettingOverride(" + brightness + ")");
	}
}
