package com.almero.host;

import android.os.IFingerScanService;

import com.almero.framework.PhoneLog;

/**
 * The phone's "fingerscan" system service, as the host stands it in: it keeps whether the
 * sensor's test code is on.
 */
public class FingerScanService extends IFingerScanService.Stub {
	public static boolean testCode = false;

	@Override
	public void setOnTestCode(boolean on) {
		PhoneLog.add("IFingerScanService.setOnTestCode(" + on + ")");
		testCode = on;
	}
}
