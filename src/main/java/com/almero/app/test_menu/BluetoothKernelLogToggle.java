/*
 * Shows a preference screen of four checkboxes that turn kernel Bluetooth logging on or off, one
 * kernel source file per box. onCreate inflates the screen, takes its title from the "data" extra
 * of the launching intent, and sets each box from a saved flag in shared preferences. A click on a
 * box passes the box's new state, with the matching file name, to a sky_bluetooth instance and
 * saves the same state, so the screen reopens as it was left. The onResume and onPause overrides
 * only call through to the superclass.
 */
package com.almero.app.test_menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.almero.device.bluetooth.sky_bluetooth;

public class BluetoothKernelLogToggle extends PreferenceActivity {

	/**
	 * The four flags live in the file BT_Log_Prefs, which BluetoothLiba2dpLogToggle also opens
	 * with its own keys. One editor is reused for every click and committed after each.
	 */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;

	private sky_bluetooth mSky_bluetooth;

	private CheckBoxPreference mButtonBtKernelMgmtLog;
	private CheckBoxPreference mButtonBtKernelHciCoreLog;
	private CheckBoxPreference mButtonBtKernelHciEventLog;
	private CheckBoxPreference mButtonBtKernelHciConnLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BluetoothKernelLogToggle", "onCreate");

		mSky_bluetooth = new sky_bluetooth();

		String title = getIntent().getStringExtra("data");
		setTitle(title);

		addPreferencesFromResource(R.layout.bluetooth_kernel_log_toggle);

		// The resource must define all four keys. findPreference returns null for a missing key,
		// and the setChecked calls below would then throw.
		mButtonBtKernelMgmtLog = (CheckBoxPreference)findPreference("bluetooth_kernel_mgmt_log");
		mButtonBtKernelHciCoreLog = (CheckBoxPreference)findPreference("bluetooth_kernel_hci_core_log");
		mButtonBtKernelHciEventLog = (CheckBoxPreference)findPreference("bluetooth_kernel_hci_event_log");
		mButtonBtKernelHciConnLog = (CheckBoxPreference)findPreference("bluetooth_kernel_hci_conn_log");

		// Mode 0 is Context.MODE_PRIVATE.
		mPrefs = getSharedPreferences("BT_Log_Prefs", 0);
		mPrefsEditor = mPrefs.edit();

		// A flag that was never stored reads as false. Restoring only sets the box; nothing is
		// sent to mSky_bluetooth here.
		if (mPrefs.getBoolean("cb_bt_kernel_log_mgmt", false) == true)
		{
			mButtonBtKernelMgmtLog.setChecked(true);
		} else {
			mButtonBtKernelMgmtLog.setChecked(false);
		}
		
		if (mPrefs.getBoolean("cb_bt_kernel_log_hci_core", false) == true)
		{
			mButtonBtKernelHciCoreLog.setChecked(true);
		} else {
			mButtonBtKernelHciCoreLog.setChecked(false);
		}
		
		if (mPrefs.getBoolean("cb_bt_kernel_log_hci_event", false) == true)
		{
			mButtonBtKernelHciEventLog.setChecked(true);
		} else {
			mButtonBtKernelHciEventLog.setChecked(false);
		}
		
		if (mPrefs.getBoolean("cb_bt_kernel_log_hci_conn", false) == true)
		{
			mButtonBtKernelHciConnLog.setChecked(true);
		} else {
			mButtonBtKernelHciConnLog.setChecked(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.v("BluetoothKernelLogToggle", "onPreferenceTreeClick");

		// When this runs, the clicked CheckBoxPreference has already flipped, so isChecked gives
		// the new value. Each box sends its own source file name and that value to
		// sky_bt_toggle_kernel_log, then stores the value under its cb_bt_kernel_log_ key.
		if (preference == mButtonBtKernelMgmtLog) {
			if (mButtonBtKernelMgmtLog.isChecked()) {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(mgmt.c) is Enabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("mgmt.c", true);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_mgmt", true);
			} else {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(mgmt.c) is Disabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("mgmt.c", false);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_mgmt", false);
			}

		} else if (preference == mButtonBtKernelHciCoreLog) {
			if (mButtonBtKernelHciCoreLog.isChecked()) {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_core.c) is Enabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_core.c", true);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_core", true);
			} else {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_core.c) is Disabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_core.c", false);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_core", false);
			}
			
		} else if (preference == mButtonBtKernelHciEventLog) {
			if (mButtonBtKernelHciEventLog.isChecked()) {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_event.c) is Enabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_event.c", true);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_event", true);
			} else {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_event.c) is Disabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_event.c", false);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_event", false);
			}
			
		} else if (preference == mButtonBtKernelHciConnLog) {
			if (mButtonBtKernelHciConnLog.isChecked()) {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_conn.c) is Enabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_conn.c", true);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_conn", true);
			} else {
				Log.v("BluetoothKernelLogToggle", "BT Kernel Log(hci_conn.c) is Disabled");
				mSky_bluetooth.sky_bt_toggle_kernel_log("hci_conn.c", false);
				mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_conn", false);
			}
		}

		// commit writes synchronously. It runs on every click, even for a preference outside these
		// four, when nothing new was put.
		mPrefsEditor.commit();

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
