/*
 * Preference screen for Bluetooth RF tests. One entry opens BluetoothDutTest. A checkbox turns the
 * BLE RF test mode on or off through sky_bluetooth and stores the choice as cb_ble_rf_test in
 * BT_Log_Prefs. On create the checkbox is set from that stored value, or left unchecked if none is
 * stored.
 */
package com.almero.app.test_menu.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.almero.app.test_menu.R;
import com.almero.device.bluetooth.sky_bluetooth;

public class BluetoothTest extends PreferenceActivity
{
    private PreferenceScreen mButtonDUTTest;
    private CheckBoxPreference mButtonBtLeRfTest;
    private sky_bluetooth bt;
    PowerManager pm;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        bt = new sky_bluetooth();
        addPreferencesFromResource(R.layout.bluetooth_rf_test);

        // These keys must match the ones in bluetooth_rf_test. A key that does not match leaves
        // the field null, and clicks on that entry are then never matched.
        mButtonDUTTest = (PreferenceScreen) findPreference("bluetooth_dut_mode");

        mButtonBtLeRfTest = (CheckBoxPreference) findPreference("sub_checkbox");
        // Obtain the shared preferences
        mPrefs = getSharedPreferences("BT_Log_Prefs", MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        
        // This sets only the checkbox; it does not apply the test mode to the hardware again.
        if(mPrefs.getBoolean("cb_ble_rf_test", false))
            mButtonBtLeRfTest.setChecked(true);        
        else
            mButtonBtLeRfTest.setChecked(false);
        
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        Log.v("testmenu_bluetooth_dut","onPreferenceTreeClick");
        if(preference == mButtonDUTTest) {
            Log.v("testmenu_bluetooth_dut","DUT Mode");

            Intent intent = new Intent();
            intent.setClass(this, BluetoothDutTest.class);
            startActivity(intent);
        }
        else if(preference == mButtonBtLeRfTest) {
            // CheckBoxPreference toggles before this method is called, so isChecked is already the
            // new state. Checking it sends true and stores true.
            if(mButtonBtLeRfTest.isChecked()){
                Log.v("testmenu_bluetooth_dut","BLE RF Test Mode on");
                bt.sky_bt_le_rf_test_mode(true);
                mPrefsEditor.putBoolean("cb_ble_rf_test", true);
            } else {
                Log.v("testmenu_bluetooth_dut","BLE RF Test Mode off");
                bt.sky_bt_le_rf_test_mode(false);
                mPrefsEditor.putBoolean("cb_ble_rf_test", false);
            }
        }
        // Runs after every click, including the DUT entry, and writes synchronously. Calling super
        // keeps the default handling, such as opening nested screens.
        mPrefsEditor.commit();
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
