/*
 * Shows a preference screen of Bluetooth test options. onCreate inflates the preference layout,
 * looks up five preferences by key and restores the ticks of three checkboxes from the
 * "BT_Log_Prefs" store. Every click goes through onPreferenceTreeClick, which either opens another
 * test activity or applies a checkbox's new state to the Bluetooth stack or to audio routing and
 * records it under the matching store key. One editor, created in onCreate, is shared by all
 * clicks and committed after each one, so the saved ticks come back on the next onCreate.
 */
package com.almero.app.test_menu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.almero.app.test_menu.apps.BluetoothDutTest;
import com.almero.app.test_menu.apps.function.Func_SoundTest;
import com.almero.device.bluetooth.sky_bluetooth;
import com.almero.framework.AlmeroBluetoothAdapter;

/**
 * USE - MODEL NAME : 1133
 * Bluetooth Test Master Activity
 * 
 */
public class Test1133Activity extends PreferenceActivity {
	/**
	 * Default adapter, handed to AlmeroBluetoothAdapter.configSSPDebugMode on the SSP debug path
	 * taken when the target SDK is 18 or higher.
	 */
	private BluetoothAdapter mAdapter;

	PowerManager pm;

	// keys of Preferences
	private PreferenceScreen mButtonBtDut;
	private CheckBoxPreference mButtonBtLeRfTest;
	private CheckBoxPreference mButtonBtSspDebug;
	private CheckBoxPreference mButtonBtAudioLoopback;
	private PreferenceScreen mButtonBtStability;

	private SharedPreferences mPrefs;
	/**
	 * Shared by every click; the values put here are only written out by the commit at the end of
	 * onPreferenceTreeClick.
	 */
	private SharedPreferences.Editor mPrefsEditor;

	private AudioManager mAudioManager;

	private sky_bluetooth mSky_bluetooth;

	/**
	 * Read from the application info in onCreate and used to pick the SSP debug path: 18 and above
	 * goes through AlmeroBluetoothAdapter (logged as Bluedroid), below that through sky_bluetooth
	 * (logged as BlueZ).
	 */
	private int targetSdkVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent extra;
		String title;
		super.onCreate(savedInstanceState);
		Log.d("1133_BluetoothTest", "onCreate");

			mSky_bluetooth = new sky_bluetooth();
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			extra = getIntent();
			title = extra.getStringExtra("data");
			setTitle(title);
	
			// Must run before the findPreference lookups below, because until the layout is added
			// those keys have no preference to find.
			addPreferencesFromResource(R.layout.bluetooth1133test);
	
			mButtonBtDut = (PreferenceScreen) findPreference("bluetooth_dut");
			mButtonBtLeRfTest = (CheckBoxPreference)findPreference("bluetooth_le_rf_test");
			mButtonBtSspDebug = (CheckBoxPreference) findPreference("bluetooth_ssp_debug");
			mButtonBtAudioLoopback = (CheckBoxPreference) findPreference("bluetooth_audio_loopback");
			mButtonBtStability = (PreferenceScreen) findPreference("bluetooth_stability");
	
			mPrefs = getSharedPreferences("BT_Log_Prefs", MODE_PRIVATE);
			mPrefsEditor = mPrefs.edit();
	
			// A missing key reads as false, so on a first run all three boxes start unticked; only
			// the tick is restored here, and no mode is re-sent to the stack.
			if (mPrefs.getBoolean("cb_ble_rf_test", false))
				mButtonBtLeRfTest.setChecked(true);
			else
				mButtonBtLeRfTest.setChecked(false);
				
			if (mPrefs.getBoolean("cb_sspdebug", false))
				mButtonBtSspDebug.setChecked(true);
			else
				mButtonBtSspDebug.setChecked(false);
	
			if (mPrefs.getBoolean("cb_audioloopback", false))
				mButtonBtAudioLoopback.setChecked(true);
			else
				mButtonBtAudioLoopback.setChecked(false);
	
			pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			targetSdkVersion = getApplicationInfo().targetSdkVersion;
	}

	// -- [Test activity life cycle] ---
	@Override
	protected void onResume() {
			super.onResume();
	}

	@Override
	protected void onPause() {
			super.onPause();
	}

	/**
	 * Matches by identity against the fields cached in onCreate. A CheckBoxPreference toggles
	 * itself before this callback runs, so isChecked already gives the state the user just chose.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		Log.v("1133_BluetoothTest", "onPreferenceTreeClick");

			if(preference == mButtonBtDut) {
				Log.v("1133_BluetoothTest", "BT DUT Mode");
	
				Intent intent = new Intent();
				intent.setClass(Test1133Activity.this, BluetoothDutTest.class);
				startActivity(intent);
			}else if(preference == mButtonBtLeRfTest) {
				if( mButtonBtLeRfTest.isChecked() )
				{
					Log.v("1133_BluetoothTest", "BLE RF Test Mode on");
					mSky_bluetooth.sky_bt_le_rf_test_mode(true);
					mPrefsEditor.putBoolean("cb_ble_rf_test", true);
				}
				else
				{
					Log.v("1133_BluetoothTest", "BLE RF Test Mode off");
					mSky_bluetooth.sky_bt_le_rf_test_mode(false);
					mPrefsEditor.putBoolean("cb_ble_rf_test", false);
				}
			}else if (preference == mButtonBtSspDebug) {
				if( mButtonBtSspDebug.isChecked() )
				{
					Log.v("1133_BluetoothTest", "SSP Debug Mode");
	
					Log.d("1133_BluetoothTest", "[VENDOR_BT]TARGET SDK Verions="+targetSdkVersion);
					// The same test and split are repeated in the "off" branch below, so the two
					// paths stay paired for on and off.
					if(targetSdkVersion >= 18)
					{
						Log.v("1133_BluetoothTest", "SSP Debug Mode Enable for Bluedroid");
						AlmeroBluetoothAdapter.configSSPDebugMode(mAdapter, true);
					} else {
						Log.v("1133_BluetoothTest", "SSP Debug Mode Enable for BlueZ");
						mSky_bluetooth.sky_bt_ssp_debug_mode_on();
					}
					mPrefsEditor.putBoolean("cb_sspdebug", true);
				}
				else
				{
					Log.v("1133_BluetoothTest", "SSP Debug Mode off");
	
					Log.d("1133_BluetoothTest", "[VENDOR_BT]TARGET SDK Verions="+targetSdkVersion);
					if(targetSdkVersion >= 18)
					{
						Log.v("1133_BluetoothTest", "SSP Debug Mode Disable for Bluedroid");
						AlmeroBluetoothAdapter.configSSPDebugMode(mAdapter, false);
					} else {
						Log.v("1133_BluetoothTest", "SSP Debug Mode Disable for BlueZ");
						mSky_bluetooth.sky_bt_ssp_debug_mode_off();
					}
					mPrefsEditor.putBoolean("cb_sspdebug", false);
				}
			}else if (preference == mButtonBtAudioLoopback) {
				if( mButtonBtAudioLoopback.isChecked() )
				{
					bt_audio_loopback_on(true);
					mPrefsEditor.putBoolean("cb_audioloopback", true);
				}
				else
				{
					bt_audio_loopback_on(false);
					mPrefsEditor.putBoolean("cb_audioloopback", false);
				}
			}else if (preference == mButtonBtStability) {
				Log.v("1133_BluetoothTest", "Stability Debug Mode on");
				bt_stability_test();
			}
	
			// Runs for every click, including the DUT and stability entries that put nothing, so a
			// toggle's new value is on disk before the click returns.
			mPrefsEditor.commit();
	
			return super.onPreferenceTreeClick(preferenceScreen, preference);
}

	private void bt_stability_test() {
		
		Log.d("1133_BluetoothTest", "bt_stability_test");
		
		Intent intent = new Intent();
		intent.setClass(Test1133Activity.this, BluetoothStabilityTest.class);
		startActivity(intent);
	}

	/**
	 * On true it starts SCO, switches to in-call mode, forces SCO on, turns the speaker off and
	 * unmutes the microphone, then opens the sound test screen. On false it turns SCO off, stops
	 * it and goes back to normal mode. The AudioManager is fetched again on every call.
	 */
	private void bt_audio_loopback_on(boolean bt_audio_loopback) {

		Log.d("1133_BluetoothTest", "bt_audio_loopback_on  bt_audio_loopback = " + bt_audio_loopback);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if( bt_audio_loopback)
		{
			mAudioManager.startBluetoothSco();
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			if(!mAudioManager.isBluetoothScoOn()){
				mAudioManager.setBluetoothScoOn(true);
			}
			if( mAudioManager.isSpeakerphoneOn()){
				mAudioManager.setSpeakerphoneOn(false);
			}
			if( mAudioManager.isMicrophoneMute()){
				mAudioManager.setMicrophoneMute(false);
			}

			Intent intent = new  Intent();
			intent.setClass(Test1133Activity.this, Func_SoundTest.class);
			startActivity(intent);
		}
		else
		{
			if(mAudioManager.isBluetoothScoOn()){
				mAudioManager.setBluetoothScoOn(false);
			}
			mAudioManager.stopBluetoothSco();
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

}
