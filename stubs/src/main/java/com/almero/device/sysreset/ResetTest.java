package com.almero.device.sysreset;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's reset and dump service (com.almero.device.sysreset.ResetTest, the
 * maker's framework). A requested reset is kept, not carried out.
 */
public class ResetTest {
	/** The reset type last requested, or -1. */
	public static int requestedReset = -1;

	public void ReqSwReset(int type) {
		PhoneLog.add("ReqSwReset(" + type + ")");
		requestedReset = type;
	}
}
