/*
 * Keeps the "end_button" list preference in step with Settings.System.END_BUTTON_BEHAVIOR.
 * onResume copies the system value into the list as an entry index. Choosing a new entry parses
 * its value as an integer and writes that integer back.
 */
package com.almero.app.test_menu;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class Test3838Activity extends PreferenceActivity
implements Preference.OnPreferenceChangeListener{

    private static final String KEY_END_BUTTON = "end_button";

	private ListPreference mEndButtonPref;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.optis_test_3838);
        
        // The preference XML must declare "end_button" as a ListPreference, or the cast or the
        // listener call fails.
        mEndButtonPref = (ListPreference)getPreferenceScreen().findPreference(KEY_END_BUTTON);        
        mEndButtonPref.setOnPreferenceChangeListener(this);
    }

    
	@Override
	public void onResume() {
		super.onResume();

    	// Rereading on every resume shows changes made elsewhere while this screen was in the
    	// background.
    	readEndButtonPreference(mEndButtonPref);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object objValue) {

        if (preference == mEndButtonPref) {
        	writeEndButtonPreference(objValue);
        }
		// Returning true lets the list keep the new choice even when the parse below failed and
		// nothing was written.
		return true;
	}


	public void writeEndButtonPreference(Object objValue) {

        Log.e("test3838Activity", "writeEndButtonPreference()");
        Toast.makeText(this, 
                "End Action =" + objValue.toString(), 
                Toast.LENGTH_SHORT).show();

        int val;
		try {
			// A non-numeric value is dropped without a write, although the toast has already shown
			// it.
			val = Integer.parseInt(objValue.toString());
    		Settings.System.putInt(this.getContentResolver(), Settings.System.END_BUTTON_BEHAVIOR, val);
		} catch (NumberFormatException e) {
		}		
	}


	public void readEndButtonPreference(ListPreference pref) {

		try {
			int val = Settings.System.getInt(this.getContentResolver(),
						Settings.System.END_BUTTON_BEHAVIOR);			
			// The stored number is used as a position in the entry list, so entry values must
			// match their positions; for example, 2 selects the third entry. A missing setting
			// leaves the list unchanged.
			pref.setValueIndex(val);                
		} catch (Settings.SettingNotFoundException e) {
			
		}
	}
}
