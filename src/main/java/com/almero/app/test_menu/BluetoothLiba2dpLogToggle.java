/*
 * Shows two checkboxes, debug and verbose, for liba2dp logging and restores them from the shared
 * preferences file BT_Log_Prefs. On a click it packs both boxes into one bit mask, sends the mask
 * to sky_bluetooth and saves each box separately. Unlike the kernel screen, every click resends
 * the state of both boxes, not just the one that changed.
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

public class BluetoothLiba2dpLogToggle extends PreferenceActivity {

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;

	private sky_bluetooth mSky_bluetooth;

	private CheckBoxPreference mButtonBtLiba2dpDebugLog;
	private CheckBoxPreference mButtonBtLiba2dpVerboseLog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BluetoothLiba2dpLogToggle", "onCreate");

		mSky_bluetooth = new sky_bluetooth();

		String title = getIntent().getStringExtra("data");
		setTitle(title);

		addPreferencesFromResource(R.layout.bluetooth_liba2dp_log_toggle);

		mButtonBtLiba2dpDebugLog = (CheckBoxPreference)findPreference("bluetooth_liba2dp_debug_log");
		mButtonBtLiba2dpVerboseLog = (CheckBoxPreference)findPreference("bluetooth_liba2dp_verbose_log");

		mPrefs = getSharedPreferences("BT_Log_Prefs", 0);
		mPrefsEditor = mPrefs.edit();

		// Missing keys read as false, so both boxes start unchecked the first time. Nothing is
		// sent to sky_bluetooth until a click.
		if (mPrefs.getBoolean("cb_liba2dp_debug", false) == true)
		{
			mButtonBtLiba2dpDebugLog.setChecked(true);
		} else {
			mButtonBtLiba2dpDebugLog.setChecked(false);
		}
		
		if (mPrefs.getBoolean("cb_liba2dp_verbose", false) == true)
		{
			mButtonBtLiba2dpVerboseLog.setChecked(true);
		} else {
			mButtonBtLiba2dpVerboseLog.setChecked(false);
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
		Log.v("BluetoothLiba2dpLogToggle", "onPreferenceTreeClick");
		// Bit 0x01 is debug and 0x02 is verbose: debug alone gives 1, verbose alone 2, both 3,
		// neither 0.
		int toggle_state = 0;

		// A click on either box reads both boxes, each already showing its post-click state. For
		// any other preference the mask stays 0.
		if ((preference == mButtonBtLiba2dpDebugLog)||(preference == mButtonBtLiba2dpVerboseLog)) {
			if (mButtonBtLiba2dpDebugLog.isChecked()) {
				Log.v("BluetoothLiba2dpLogToggle", "BT Liba2dp Debug Log is Enabled");
				toggle_state |= 0x01;
				mPrefsEditor.putBoolean("cb_liba2dp_debug", true);
			} else {
				mPrefsEditor.putBoolean("cb_liba2dp_debug", false);
			}
			if (mButtonBtLiba2dpVerboseLog.isChecked()) {
				Log.v("BluetoothLiba2dpLogToggle", "BT Liba2dp Verbose Log is Enabled");
				toggle_state |= 0x02;
				mPrefsEditor.putBoolean("cb_liba2dp_verbose", true);
			} else {
				mPrefsEditor.putBoolean("cb_liba2dp_verbose", false);
			}
		}

		mPrefsEditor.commit();

		Log.v("BluetoothLiba2dpLogToggle", "toggle_state : " + toggle_state);
		// This runs for every click, after the commit, so a click outside the two boxes sends 0.
		mSky_bluetooth.sky_bt_toggle_liba2dp_log(toggle_state);

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
