package com.crucialtec.biometric;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's fingerprint sensor handler com.crucialtec.biometric.FingerprintHandler,
 * part of the phone's framework. The navigation mode asked for is kept in a plain field (0 = off).
 */
public class FingerprintHandler {
	public static int naviMode = 0;

	public void startNaviMode(int mode) {
		PhoneLog.add("FingerprintHandler.startNaviMode(" + mode + ")");
		naviMode = mode;
	}

	public void stopNaviMode() {
		PhoneLog.add("FingerprintHandler.stopNaviMode()");
		naviMode = 0;
	}
}
