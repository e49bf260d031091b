package com.almero.device.bluetooth;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's Bluetooth test bridge (com.almero.device.bluetooth.sky_bluetooth, the
 * maker's framework). Each call goes to PhoneLog; the LE RF test and SSP debug switches and the
 * toggled log are kept in the public fields.
 */
public class sky_bluetooth {
	public static boolean leRfTestMode = false;
	public static boolean sspDebugMode = false;
	/** The last log level or daemon pid given to sky_bt_toggle_log, or -1. */
	public static int toggledLog = -1;

	public void sky_bt_test_mode() {
		PhoneLog.add("sky_bt_test_mode()");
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
	}

	public void sky_bt_toggle_liba2dp_log(int mask) {
		PhoneLog.add("sky_bt_toggle_liba2dp_log(" + mask + ")");
	}

	public void sky_bt_hci_snoop_log(boolean enable) {
		PhoneLog.add("sky_bt_hci_snoop_log(" + enable + ")");
	}
}
