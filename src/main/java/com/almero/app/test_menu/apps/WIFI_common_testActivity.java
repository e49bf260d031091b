/*
 * Drives a Wi-Fi transmit test from a toggle: turning it on reads channel, power, rate and on/off
 * times from text fields and starts Tx, and turning it off stops it. While the toggle stays on,
 * handler messages alternate start and stop, so with on time 5 and off time 2 it cycles 5 s on, 2
 * s off. A spinner chooses between rate-based Tx and waveform Tx through a static field. Pause
 * stops Tx and clears timers, resume restarts it, and destroy stops it and finalizes the test
 * object.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.almero.app.test_menu.R;
import com.almero.device.wifi.SkyWifiTest;

public class WIFI_common_testActivity extends Activity {
	
	/**
	 * Static, so the choice is shared by every instance; 0 selects turnOnTx, 1 selects
	 * turnOn_waveform_tx.
	 */
	static int SelectModulation = 0;
	
	private ToggleButton mButtonOnOff;
	private EditText mEditChannel;
	private EditText mEditTxPwr;
	private EditText mEditTxRate;
	private EditText mEditTxOnTime;
	private EditText mEditTxOffTime;
	private Spinner modulation;
	/**
	 * Modulation captured at the last start, used to pick the matching stop call.
	 */
	private int mTxModulation = 0;
	/**
	 * Set only when onPause stopped an active Tx, so onResume restarts only what it stopped.
	 */
	private boolean mTxPaused = false;
	
	/**
	 * Messages 1 and 3 are the timer expiries posted by wifiTxCtrl. Each reposts 2 or 4, which
	 * stop or start Tx only while the toggle is on, so unchecking the toggle ends the cycle.
	 */
	private final Handler mOnOffTimeoutHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            	mOnOffTimeoutHandler.sendEmptyMessage(2);
	                break;
	            case 2:
	            	if (mButtonOnOff.isChecked())
	            		wifiTxCtrl(false);
	                break;
	            case 3:
	            	mOnOffTimeoutHandler.sendEmptyMessage(4);
	                break;
	            case 4:
	            	if (mButtonOnOff.isChecked())
	            		wifiTxCtrl(true);
	                break;
	             default:
	                  break;
	            }
	        }
	    };
	
	/**
	 * Initialized in onCreate and finalized in onDestroy; all Tx calls go through it.
	 */
	private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
	
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_common_test);

        mButtonOnOff = (ToggleButton) findViewById(R.id.togglebutton_wifitest_on_off);
        mButtonOnOff.setOnCheckedChangeListener(mWIFIOnOffListener);

        mEditChannel = (EditText) findViewById(R.id.edit_wifitest_select_channel);
        mEditTxPwr = (EditText) findViewById(R.id.edit_wifitest_tx_pwr);
        mEditTxRate = (EditText) findViewById(R.id.edit_wifitest_tx_rate);
        mEditTxOnTime = (EditText) findViewById(R.id.edit_wifitest_tx_on_time);
        mEditTxOffTime = (EditText) findViewById(R.id.edit_wifitest_tx_off_time);


        modulation = (Spinner) findViewById(R.id.spinner_wifi);

        ArrayAdapter<CharSequence> adapter2;
        adapter2 = ArrayAdapter.createFromResource(this, R.array.wifi_modulation, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modulation.setAdapter(adapter2);
        modulation.setOnItemSelectedListener(spinner1_listerner);

	    mSkyWifiTest.initWIFI();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Stops Tx if the toggle is on. The timers are then cleared so Tx stays off until resume.
    	if (mButtonOnOff.isChecked()) {
    		wifiTxCtrl(false);
    		mOnOffTimeoutHandler.removeCallbacksAndMessages(null);
    		mTxPaused = true;
    	}
    }

    @Override
	protected void onResume() {
		super.onResume();
		if (mTxPaused) {
			mTxPaused = false;
			if (mButtonOnOff.isChecked()) wifiTxCtrl(true);
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		if (mButtonOnOff.isChecked()) wifiTxCtrl(false);
		mOnOffTimeoutHandler.removeCallbacksAndMessages(null);
		mSkyWifiTest.finalizeWIFI();
	}
	
	/**
	 * Reads the fields and cancels any pending on/off timer. It then either starts Tx and arms the
	 * stop timer for onTime seconds, or stops Tx and arms the restart timer for offTime seconds. A
	 * time of 0 fires its timer at once.
	 */
	void wifiTxCtrl(boolean on){
		int channel = 0;
		int power = 0;
		int rate = 0;
		
		int frame = 0;
		int payload = 1024;
		int spacing = 200;
		
		int onTime = 0;
		int offTime = 0;
		int bond_low_high = 0;
		
		// All fields are parsed in one try, so the first empty or non-numeric field leaves that
		// field and every later one at 0. A start is then abandoned and the toggle unchecked; a
		// stop still runs.
		try{
			channel = Integer.parseInt(mEditChannel.getText().toString().trim());
			power = Integer.parseInt(mEditTxPwr.getText().toString().trim());
			rate = Integer.parseInt(mEditTxRate.getText().toString().trim());
			
			onTime = Integer.parseInt(mEditTxOnTime.getText().toString().trim());
			offTime = Integer.parseInt(mEditTxOffTime.getText().toString().trim());
		} catch(Exception e){
			if (on) {
				// setChecked(false) fires mWIFIOnOffListener, which calls wifiTxCtrl(false); that
				// issues a stop and arms the off timer, and message 4 then finds the toggle off
				// and does nothing.
				mButtonOnOff.setChecked(false);
				return;
			}
		}

		mOnOffTimeoutHandler.removeMessages(1);
		mOnOffTimeoutHandler.removeMessages(3);
		if (on){
			mOnOffTimeoutHandler.sendMessageDelayed(mOnOffTimeoutHandler.obtainMessage(1),
                    onTime * 1000);
			// Derives the bandwidth code from the rate: 15–22, 39–54 and 81–100 give 1; 55–62 and
			// 101–120 give 7; anything else stays 0. Example: rate 50 gives 1, 60 gives 7, 10
			// gives 0.
			if ((rate > 14 && rate < 23) || (rate > 38 && rate < 55) || (rate > 80 && rate < 101)){
				bond_low_high = 1;
			}
			else if ((rate > 54 && rate < 63) || (rate > 100 && rate < 121)) {
				bond_low_high = 7;
			}
			mSkyWifiTest.Tx_parameter_1(bond_low_high);
			mSkyWifiTest.Tx_parameter_2(frame, payload, spacing);
			mTxModulation = SelectModulation;
			if (SelectModulation == 0)
				mSkyWifiTest.turnOnTx(channel, power, rate);
			else 
				mSkyWifiTest.turnOn_waveform_tx(channel, power, bond_low_high);
		} else {
			mOnOffTimeoutHandler.sendMessageDelayed(mOnOffTimeoutHandler.obtainMessage(3),
                    offTime * 1000);
			// The stop call follows the modulation in effect when Tx started, not the one
			// selected now.
			if (mTxModulation == 0)
				mSkyWifiTest.turnOffTx();	
			else 
				mSkyWifiTest.turnOff_waveform_tx();
		}
	}

//********************************************************************
//  CheckedChange Listener
//********************************************************************    
    private  AdapterView.OnItemSelectedListener spinner1_listerner = new AdapterView.OnItemSelectedListener(){
    // Positions 0 and 1 set SelectModulation and other positions keep the old value; a change
    // takes effect only at the next start.
    public void onItemSelected(AdapterView parent,View v,int position,long id){
        Log.e("wifi modulation", "spinner : dev " + position);
        switch (position) {
            case 0 :
                SelectModulation = 0;
                break;
            case 1 :
                SelectModulation = 1;
                break;
        }
    }//end of onItemSelected
    public void onNothingSelected(AdapterView parent){
    }
    };
	private CompoundButton.OnCheckedChangeListener mWIFIOnOffListener = new CompoundButton.OnCheckedChangeListener() {
		// Every checked change, including one made from code, runs wifiTxCtrl with the new state.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked){
				wifiTxCtrl(true);
			} else {
				wifiTxCtrl(false);
			}
		}
	};
}
