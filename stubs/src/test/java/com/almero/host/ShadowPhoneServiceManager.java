package com.almero.host;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's system services: Robolectric's, plus the phone's "fingerscan" service, which
 * Robolectric does not register.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowPhoneServiceManager extends ShadowServiceManager {
	/**
	 * One static instance answers every fingerscan lookup, and nothing here resets it between
	 * tests.
	 */
	private static FingerScanService sFingerScan;

	@Implementation
	protected static synchronized IBinder getService(String name) {
		if (!"fingerscan".equals(name)) {
			return ShadowServiceManager.getService(name);
		}
		if (sFingerScan == null) {
			sFingerScan = new FingerScanService();
		}
		return sFingerScan;
	}
}
