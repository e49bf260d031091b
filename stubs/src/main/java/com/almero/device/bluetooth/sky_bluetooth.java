package com.almero.device.bluetooth;

import com.almero.framework.PhoneLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's Bluetooth test bridge (com.almero.device.bluetooth.sky_bluetooth, the
 * maker's framework). Each switch it is given is kept in the public fields.
 */
public class sky_bluetooth {
	public static boolean testMode = false;
	public static boolean leRfTestMode = false;
	public static boolean sspDebugMode = false;
	public static boolean hciSnoopLog = false;
	/** The last log level or daemon pid given to sky_bt_toggle_log, or -1. */
	public static int toggledLog = -1;
	public static int liba2dpLogMask = 0;
	/** Kernel source file name to whether its debug printing is on. */
	public static final Map<String, Boolean> kernelLogs = new HashMap<String, Boolean>();

	public void sky_bt_test_mode() {
		PhoneLog.add("sky_bt_test_mode()");
		testMode = true;
	}

	public void sky_bt_le_rf_test_mode(boolean enable) {
		PhoneLog.add("sky_bt_le_rf_test_mode(" + enable + ")");
		leRfTestMode = enable;
	}

	public void sky_bt_ssp_debug_mode_on() {
		PhoneLog.add("sky_bt_ssp_debug_mode_on()");
		sspDebugMode = true;
	}

	public void sky_bt_ssp_debug_mode_off() {
		PhoneLog.add("sky_bt_ssp_debug_mode_off()");
		sspDebugMode = false;
	}

	public void sky_bt_toggle_log(int levelOrPid) {
		PhoneLog.add("sky_bt_toggle_log(" + levelOrPid + ")");
		toggledLog = levelOrPid;
	}

	public void sky_bt_toggle_kernel_log(String file, boolean enable) {
		PhoneLog.add("sky_bt_toggle_kernel_log(" + file + ", " + enable + ")");
		kernelLogs.put(file, enable);
	}

	public void sky_bt_toggle_liba2dp_log(int mask) {
		PhoneLog.add("sky_bt_toggle_liba2dp_log(" + mask + ")");
		liba2dpLogMask = mask;
	}

	public void sky_bt_hci_snoop_log(boolean enable) {
		PhoneLog.add("sky_bt_hci_snoop_log(" + enable + ")");
		hciSnoopLog = enable;
	}
}
