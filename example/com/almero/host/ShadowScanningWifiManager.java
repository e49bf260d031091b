/*
 * Replaces WifiManager.startScan under Robolectric so that a scan finishes only after SCAN_MS of
 * main-looper time. The call returns true at once. The delayed task records the results broadcast
 * in Session.sentByHost and then sends it to the application.
 */
package com.almero.host;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The start's Wi-Fi radio: a scan takes the phone three seconds, then it broadcasts its results
 * (Robolectric's would broadcast at once, and a screen that rescans until it finds its access
 * point would never let the start settle).
 */
@Implements(WifiManager.class)
public class ShadowScanningWifiManager extends ShadowWifiManager {
	/**
	 * Receivers of SCAN_RESULTS_AVAILABLE_ACTION hear nothing until the main looper has been
	 * advanced past this delay.
	 */
	static final long SCAN_MS = 3000;

	@Implementation
	protected boolean startScan() {
		// Each call posts its own task, so two scans started 1000 ms apart give two broadcasts
		// 1000 ms apart.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			Session.sentByHost.add(scanned);
			RuntimeEnvironment.getApplication().sendBroadcast(scanned);
		}, SCAN_MS);
		return true;
	}
}
