/*
 * The methods return nothing and change no state, so the only effect a test can check is the
 * PhoneLog entry.
 */
package com.almero.device.bluetooth;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's Bluetooth test bridge (com.almero.device.bluetooth.sky_bluetooth, the
 * maker's framework). Each call goes to PhoneLog.
 */
public class sky_bluetooth {
	public void sky_bt_test_mode() {
		PhoneLog.add("sky_bt_test_mode()");
	}

	public void sky_bt_le_rf_test_mode(boolean enable) {
		PhoneLog.add("sky_bt_le_rf_test_mode(" + enable + ")");
	}

	public void sky_bt_ssp_debug_mode_on() {
		PhoneLog.add("sky_bt_ssp_debug_mode_on()");
	}

	public void sky_bt_ssp_debug_mode_off() {
		PhoneLog.add("sky_bt_ssp_debug_mode_off()");
	}

	public void sky_bt_toggle_log(int levelOrPid) {
		PhoneLog.add("sky_bt_toggle_log(" + levelOrPid + ")");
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
