package com.crucialtec.biometric;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's fingerprint sensor handler com.crucialtec.biometric.FingerprintHandler,
 * part of the phone's framework. Each call goes to PhoneLog.
 */
public class FingerprintHandler {
	public void startNaviMode(int mode) {
		PhoneLog.add("FingerprintHandler.startNaviMode(" + mode + ")");
	}

	public void stopNaviMode() {
		PhoneLog.add("FingerprintHandler.stopNaviMode()");
	}
}
