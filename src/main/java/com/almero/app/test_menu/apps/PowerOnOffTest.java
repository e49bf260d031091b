/*
 * Screen with a single toggle for a power on/off test. onCreate inflates the layout, attaches the
 * listener and checks the toggle only when EnableTestSetting equals 1. The listener logs the new
 * state together with result, which stays false.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.almero.app.test_menu.R;

public class PowerOnOffTest extends Activity
{
	private ToggleButton EnableTestBtn;

	private CompoundButton.OnCheckedChangeListener EnableTestBtnListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
        	boolean result = false;
        	getContentResolver();
        	// isChecked carries the toggle's new state, and both branches only write to the log.
        	if(isChecked)
        	{
        		Log.d("Sky Lab Test PowerOnOff", "toggle value: true");
        		Log.d("Sky Lab Test PowerOnOff", "Enable Power On/Off Test, result:" + result);
        	}
        	else
        	{
        		Log.d("Sky Lab Test PowerOnOff", "toggle value: false");
        		Log.d("Sky Lab Test PowerOnOff", "Disable Power On/Off Test, result:" + result);
        	}
        }
    };

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poweronofftest);

        EnableTestBtn = (ToggleButton)findViewById(R.id.toggle);
        // The listener is attached before the setChecked call below, so that call also fires
        // onCheckedChanged and is logged as an enable.
        EnableTestBtn.setOnCheckedChangeListener(EnableTestBtnListener);

        getContentResolver();
        int EnableTestSetting = 0;

        if(EnableTestSetting == 1)
        {
        	Log.d("Sky Lab Test PowerOnOff", "Enabled Power On/Off Test");
        	EnableTestBtn.setChecked(true);
        }
    }
}
