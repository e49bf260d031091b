/*
 * Runs a Wi-Fi transmit test screen with two ways to transmit: packets, or a continuous waveform.
 * Radio-group listeners switch which controls are enabled and rebuild the channel, mode and rate
 * spinner adapters. Each toggle calls wifiTxCtrl or wifiTx_waveformCtrl, which read the widgets
 * and turn the chosen labels into integer codes through exact-string lookup methods. Those methods
 * pass the codes to one shared SkyWifiTest instance and schedule delayed messages on a Handler.
 * Both toggles' checked state is the source of truth for the lifecycle methods, which stop
 * transmission on pause and destroy, restart it on resume, and finalize the device last.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.almero.app.test_menu.R;
import com.almero.device.wifi.SkyWifiTest;

/**
 * The widgets are read on every start or stop rather than cached as values, so whatever is
 * selected at the moment of the toggle is what gets sent to the device.
 */
public class WIFI_2G_testActivity extends Activity {

	/**
	 * Waveform group: packet mode enables the frame, payload, spacing, power and rate controls,
	 * while CW mode enables only the gain field and the waveform toggle.
	 */
	private RadioGroup mRg_waveform;
	private RadioButton mRb_packet,mRb_cw;
	/**
	 * Set once in onCreate from whichever waveform button is checked at that moment; it stays ""
	 * if neither is.
	 */
	private String str_waveform;
	
	private RadioGroup mRg_bandwidth;
	private RadioButton mRb_20mhz,mRb_40mhz,mRb_80mhz;
	/**
	 * Refreshed by wifiTxCtrl and wifiTx_waveformCtrl from the checked bandwidth button each time
	 * either one runs.
	 */
	private String str_bandwidth;
	
	private Spinner mSpinner_chan;
	/**
	 * Holds the last channel label read from mSpinner_chan; it is overwritten on every control
	 * call and read nowhere else in this class.
	 */
	private String str_chan;
	
	private Spinner mSpinner_mode;
	private Spinner mSpinner_rate;
	/**
	 * Last rate label read by wifiTxCtrl; the waveform path never reads the rate spinner.
	 */
	private String str_rate;

	private EditText mEditTxFrame;
	private EditText mEditTxPayloadsize;
	private EditText mEditTxSpacing;
	private EditText mEditTxPower;
	
	private EditText mEditTxgain;
	
	/**
	 * Checked state of each toggle means "should be transmitting"; onPause, onResume and onDestroy
	 * all decide what to do from isChecked().
	 */
	private ToggleButton mButtontxstart;
	private ToggleButton mButtonwaveformstart;
	/**
	 * Shared by both toggles: set in onPause if either one was running, and consumed and cleared
	 * by the next onResume.
	 */
	private boolean mTxPaused = false;
	
	private boolean isChecked = false;

    /**
     * Message 1 is posted by a start and message 3 by a stop, each after a delay; on arrival each
     * one immediately reposts the next id (2 or 4). wifiTxCtrl removes pending 1 and 3 before
     * posting, so at most one of them is queued at a time.
     */
    private final Handler m_tx_OnOffTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                m_tx_OnOffTimeoutHandler.sendEmptyMessage(2);
                break;
            case 2:
                if (mButtontxstart.isChecked()) {
                    
                }
                break;
            case 3:
                m_tx_OnOffTimeoutHandler.sendEmptyMessage(4);
                break;
            case 4:
                if (mButtontxstart.isChecked()) {
                    
                }
                break;
            }
        }
    };
    
    /**
     * Mirrors the packet handler with ids 5–8: wifiTx_waveformCtrl posts 5 on start and 7 on stop,
     * and each reposts 6 or 8 when it arrives.
     */
    private final Handler m_waveform_OnOffTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 5:
                m_waveform_OnOffTimeoutHandler.sendEmptyMessage(6);
                break;
            case 6:
                if (mButtonwaveformstart.isChecked()) {
                    
                }
                break;
            case 7:
                m_waveform_OnOffTimeoutHandler.sendEmptyMessage(8);
                break;
            case 8:
                if (mButtonwaveformstart.isChecked()) {
                    
                }
                break;
            }
        }
    };
	
	/**
	 * Every hardware call in this screen goes through this single instance, which lives as long as
	 * the activity; finalizeWIFI in onDestroy is its last use.
	 */
	private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
	
	/**
	 * Finds the widgets and records the initially checked waveform and bandwidth labels before
	 * attaching the listeners.
	 */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.wifi_2g_test);
	    
	    mRg_waveform = (RadioGroup)findViewById(R.id.radiogroup_waveform);
	    mRb_packet = (RadioButton)findViewById(R.id.radio_packet);
	    mRb_cw = (RadioButton)findViewById(R.id.radio_cw);
	    
	    // Reset to "" so that when no button is checked, the field keeps that value rather than a
	    // stale one.
	    str_waveform = "";
	    
	    if (mRg_waveform.getCheckedRadioButtonId() == R.id.radio_packet)
	    {
	    	str_waveform = mRb_packet.getText().toString();	    	
	    }
	    
	    if (mRg_waveform.getCheckedRadioButtonId() == R.id.radio_cw)
	    {
	    	str_waveform = mRb_cw.getText().toString();	    	
	    }
	    
	    // Attaching a listener does not fire it for the current selection, so no enable/disable
	    // pass runs here; the controls keep their layout state until the user changes the
	    // waveform.
	    mRg_waveform.setOnCheckedChangeListener(mWaveform);
	    
	    mRg_bandwidth = (RadioGroup)findViewById(R.id.radiogroup_bandwidth);
	    mRb_20mhz = (RadioButton)findViewById(R.id.radio_bandwidth_20MHz);
	    mRb_40mhz = (RadioButton)findViewById(R.id.radio_bandwidth_40MHz);
	    mRb_80mhz = (RadioButton)findViewById(R.id.radio_bandwidth_80MHz);
	    
	    str_bandwidth = "";
	    
	    if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz)
	    {
	    	str_bandwidth = mRb_20mhz.getText().toString();	    	
	    }
	    
	    if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz)
	    {
	    	str_bandwidth = mRb_40mhz.getText().toString();	    	
	    }
	    
	    if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz)
	    {
	    	str_bandwidth = mRb_80mhz.getText().toString();	    	
	    }
	    
	    mSpinner_chan = (Spinner)findViewById(R.id.spinner_channel);
	    
	    // As with the waveform group, this listener runs only on a later change. The channel, mode
	    // and rate spinners are therefore given adapters here only after the user picks a
	    // bandwidth.
	    mRg_bandwidth.setOnCheckedChangeListener(mBandwidth);
	    
	    mSpinner_mode = (Spinner)findViewById(R.id.spinner_mode);
	    mSpinner_rate = (Spinner)findViewById(R.id.spinner_rate);
	    
	    mEditTxFrame = (EditText)findViewById(R.id.edit_wifitest_tx_frame);
	    mEditTxPayloadsize = (EditText)findViewById(R.id.edit_wifitest_tx_payload_size);
	    mEditTxSpacing = (EditText)findViewById(R.id.edit_wifitest_tx_spacing);
	    mEditTxPower = (EditText)findViewById(R.id.edit_wifitest_tx_power);
	    
	    mButtontxstart = (ToggleButton)findViewById(R.id.togglebutton_wifitest_tx_start);
	    
	    // Both toggle listeners are attached last, after every widget they read has been looked
	    // up.
	    mButtontxstart.setOnCheckedChangeListener(mTxStartListener);
	    
	    mEditTxgain = (EditText)findViewById(R.id.edit_wifitest_cw_gain);
	    
	    mButtonwaveformstart = (ToggleButton)findViewById(R.id.togglebutton_wifitest_waveform_start);
	    
	    mButtonwaveformstart.setOnCheckedChangeListener(mWaveformStartListener);
    }

	/**
	 * Swaps which control set is usable. Switching to one waveform also unchecks the other
	 * waveform's toggle, and that fires its listener, so any running transmission of the other
	 * kind is stopped.
	 */
	private RadioGroup.OnCheckedChangeListener mWaveform = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
		{
			// This local is always false, so !isChecked is true (enable) and isChecked is false
			// (disable) in the branches below.
			boolean isChecked = false;
			if (radioGroup.getId() == R.id.radiogroup_waveform)
			{ 
				switch (checkedId)
				{
					// Packet mode enables the mode, rate, frame, payload, spacing, power and
					// packet-toggle controls, and disables the gain field and the waveform toggle.
					case R.id.radio_packet:
						mSpinner_mode.setEnabled(!isChecked);
						mSpinner_rate.setEnabled(!isChecked);
						mEditTxFrame.setEnabled(!isChecked);
						mEditTxPayloadsize.setEnabled(!isChecked);
					    mEditTxSpacing.setEnabled(!isChecked);
					    mEditTxPower.setEnabled(!isChecked);
					    mButtontxstart.setEnabled(!isChecked);
					    mEditTxgain.setEnabled(isChecked);
					    mButtonwaveformstart.setEnabled(isChecked);
					    // Unchecking a checked waveform toggle fires mWaveformStartListener, which
					    // calls wifiTx_waveformCtrl(false); if the toggle was already off, no
					    // change happens and no listener fires.
					    mButtonwaveformstart.setChecked(isChecked);
					break;
					// CW mode is the mirror image: the packet controls are disabled and the gain
					// field and waveform toggle are enabled.
					case R.id.radio_cw:
						mSpinner_mode.setEnabled(isChecked);
						mSpinner_rate.setEnabled(isChecked);
						mEditTxFrame.setEnabled(isChecked);
						mEditTxPayloadsize.setEnabled(isChecked);
					    mEditTxSpacing.setEnabled(isChecked);
					    mEditTxPower.setEnabled(isChecked);
					    mButtontxstart.setEnabled(isChecked);
					    // Unchecking the packet toggle here stops a running packet transmission
					    // through mTxStartListener, before its button is left disabled.
					    mButtontxstart.setChecked(isChecked);
					    mEditTxgain.setEnabled(!isChecked);
					    mButtonwaveformstart.setEnabled(!isChecked);
					break;
				}
			}
		}
	 };
	 
	 /**
	  * On each bandwidth change, refills the channel list and the mode list for that bandwidth and
	  * installs the mode listener that fills the rate list.
	  */
	 private RadioGroup.OnCheckedChangeListener mBandwidth = new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup radioGroup, int isChecked)
			{
				if (radioGroup.getId() == R.id.radiogroup_bandwidth)
				{ 
					// The second parameter is the id of the newly checked button, despite its
					// name; it is compared against the three bandwidth radio ids.
					switch (isChecked)
					{
						case R.id.radio_bandwidth_20MHz:
							// Replacing the adapter resets the channel selection, so the channel
							// chosen under the previous bandwidth is not carried over.
							SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g);
							SetSpinner_mode_20mhz();
							// The listener is installed after the new mode adapter. The spinner's
							// reset to item 0 is reported on a later layout pass, so it reaches
							// this listener and fills the rate spinner with the first mode's
							// rates.
							mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_20mhz);
							break;
						case R.id.radio_bandwidth_40MHz:
							SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g_40mhz);
							SetSpinner_mode_40mhz();
							mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_40mhz);
							break;
						// The 80 MHz case offers a single-entry channel lookup
						// (set_2g_channel_80mhz only knows channel 7) and its own mode list.
						case R.id.radio_bandwidth_80MHz:
							SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g_80mhz);
							SetSpinner_mode_80mhz();
							mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_80mhz);
							break;
					}
				}
			}
		 };
		 
		 /**
		  * Maps the 20 MHz mode position to a rate array: 0 → 11b, 1 → 11a/g, 2 → 11n and 3 →
		  * 11ac, each placed in the rate spinner. Any other index leaves the rate spinner
		  * unchanged.
		  */
		 private Spinner.OnItemSelectedListener spinSelectedListner_20mhz = new Spinner.OnItemSelectedListener()
			{
				@ Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg) 
				{
					// Works by position, not by label, so the order of the 20 MHz mode array must
					// match these cases.
					switch(index)
					{
						case 0:
							SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11b);
							break;
						case 1:
							SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11ag_20mhz);
							break;
						case 2:
							SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11n_20mhz);
							break;
						case 3:
							SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11ac_20mhz);
							break;
					}
				}

				@ Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			};
			
		/**
		 * 40 MHz modes by position: 0 → 11a/g, 1 → 11n, 2 → 11ac. There is no 11b entry here,
		 * unlike the 20 MHz list.
		 */
		private Spinner.OnItemSelectedListener spinSelectedListner_40mhz = new Spinner.OnItemSelectedListener()
			{
				@ Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg) 
				{
					switch(index)
					{
						case 0:
							SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ag_40mhz);
							break;
						case 1:
							SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11n_40mhz);
							break;
						case 2:
							SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ac_40mhz);
							break;
					}
				}

				@ Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			};
			
		/**
		 * Only position 0 is handled for 80 MHz, which loads the 11ac 80 MHz rate array.
		 */
		private Spinner.OnItemSelectedListener spinSelectedListner_80mhz = new Spinner.OnItemSelectedListener()
			{
				@ Override
				public void onItemSelected(AdapterView<?> parent, View view, int index, long arg) 
				{
					switch(index)
					{
						case 0:
							// The 40 MHz helper is used here; both int-argument SetSpinner_mode_*
							// overloads have the same body and fill mSpinner_rate.
							SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ac_80mhz);
							break;
					}
				}

				@ Override
				public void onNothingSelected(AdapterView<?> parent) 
				{
				}
			};
			 	
		/**
		 * Builds an adapter from the given string-array resource id and installs it on the channel
		 * spinner, using the platform's stock item and drop-down layouts.
		 */
		private void SetSpinner_channel(int itemNum)
		{
			ArrayAdapter<CharSequence> adapter_chan = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
			adapter_chan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_chan.setAdapter(adapter_chan);
		}
			 
		/**
		 * Loads the 20 MHz mode list into mSpinner_mode. The no-argument overloads fill the mode
		 * spinner, while the int overloads fill the rate spinner.
		 */
		private void SetSpinner_mode_20mhz()
		{
			//modify display
			ArrayAdapter<CharSequence> adapter_mode = null;
			
			adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_2g, android.R.layout.simple_spinner_item);
			adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_mode.setAdapter(adapter_mode);			
		}

		/**
		 * Despite its name, this overload puts the given rate array into mSpinner_rate, not the
		 * mode spinner.
		 */
		private void SetSpinner_mode_20mhz(int itemNum)
		{
			ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
			adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_rate.setAdapter(adapter_mode);
		}
		
		private void SetSpinner_mode_40mhz()
		{
			ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_2g_40mhz, android.R.layout.simple_spinner_item);
			adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_mode.setAdapter(adapter_mode);
		}

		/**
		 * Same behavior as the int overload above: the given array goes into the rate spinner.
		 */
		private void SetSpinner_mode_40mhz(int itemNum)
		{
			ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
			adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_rate.setAdapter(adapter_mode);
		}
		
		/**
		 * Loads the 80 MHz mode list; its listener only reacts to position 0.
		 */
		private void SetSpinner_mode_80mhz()
		{
			ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_2g_80mhz, android.R.layout.simple_spinner_item);
			adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner_mode.setAdapter(adapter_mode);
		}
		
		@ Override
		protected void onPause()
		{
			// The base class call comes first, as Android requires for lifecycle overrides. Both
			// toggles are checked independently, so two transmissions running at once are both
			// stopped.
			super.onPause();
			
			// wifiTxCtrl(false) is called directly instead of unchecking the toggle. The toggle
			// therefore still reads checked afterwards: onResume starts it again, and onDestroy
			// sends the stop again.
			if (mButtontxstart.isChecked())
			{
				wifiTxCtrl(false);
				mTxPaused = true;
			}
			
			// mTxPaused is set once for either toggle; onResume re-checks each toggle separately,
			// so one flag is enough.
			if(mButtonwaveformstart.isChecked())
			{
				wifiTx_waveformCtrl(false);
				mTxPaused = true;
			}
		}

		@ Override 
		protected void onResume()
		{
			// A restart reads the widgets again, so any field edited while paused is the one that
			// is used.
			super.onResume();
			
			// Without the flag, a resume that never followed a stop in onPause (for example, the
			// first resume after onCreate) would start transmission just because a toggle was
			// checked.
			if (mTxPaused)
			{
				mTxPaused = false;
				if (mButtontxstart.isChecked()) wifiTxCtrl(true);
				if (mButtonwaveformstart.isChecked()) wifiTx_waveformCtrl(true);
			}
		}
		
		/**
		 * Stops both kinds of output before finalizeWIFI, so the device is never finalized while a
		 * start is still in effect.
		 */
		public void onDestroy(){
		    super.onDestroy();
		    
		    // After a pause the toggle usually still reads checked, so a stop that onPause already
		    // sent is sent once more here.
		    if (mButtontxstart.isChecked())
			{
				wifiTxCtrl(false);
			}
			
			if(mButtonwaveformstart.isChecked())
			{
				wifiTx_waveformCtrl(false);
			}
		    
		    // Runs unconditionally, even when nothing was transmitting.
		    mSkyWifiTest.finalizeWIFI();
		}
		
		/**
		 * Reads the bandwidth, channel, rate and frame fields, turns them into device codes, and
		 * then starts or stops packet transmission. The bandwidth code is 0, 1 or 7 for 20, 40 or
		 * 80 MHz. Example: 20 MHz, "RF_CHAN_6(2437)" and "11a/g 54 Mbps" give bond 0, channel 6
		 * and rate 14.
		 */
		void wifiTxCtrl(boolean on)
		{
		    int channel = 0, power = 0, rate = 0;
		    int bond_low_high = 0, frame = 0, payload = 0, spacing = 0 ;

		    int onTime = 0;
		    int offTime = 0;

		    
		    // If any field fails to parse, or a spinner has no selection, the exception is
		    // swallowed: values read before the failure are kept, the rest stay 0, and
		    // onTime/offTime stay 0. A start is then abandoned and the toggle unchecked; a stop
		    // still runs.
		    try {
		        // If no bandwidth button is checked, none of these branches runs but onTime is
		        // still set to 1000 below, so a start proceeds with every parameter 0.
		        if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz)
		        {
		        	str_bandwidth = mRb_20mhz.getText().toString();
		        	// Each branch re-reads the widgets and uses the lookup methods for its own
		        	// bandwidth, so a label from one bandwidth's list returns 0 in another's
		        	// lookup.
		        	bond_low_high = 0;
		            
		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel(str_chan);
		        	
		        	str_rate = mSpinner_rate.getSelectedItem().toString();
			        rate = set_data_rate_2g(str_rate);
			        
			        frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
			        payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
			        spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
					power = Integer.parseInt(mEditTxPower.getText().toString().trim());
		        }
		        else if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz)
		        {
		        	str_bandwidth = mRb_40mhz.getText().toString();
		        	// 40 MHz sends bond code 1 and uses the 40 MHz channel and rate tables, whose
		        	// codes (15–22, 39–54, 81–100) do not overlap the 20 MHz ones.
		        	bond_low_high = 1;

		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel_40mhz(str_chan);

		        	str_rate = mSpinner_rate.getSelectedItem().toString();
			        rate = set_data_rate_2g_40mhz(str_rate);
			        
			        frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
			        payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
			        spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
					power = Integer.parseInt(mEditTxPower.getText().toString().trim());
		        }
		        else if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz)
		        {
		        	str_bandwidth = mRb_80mhz.getText().toString();
		        	// 80 MHz sends bond code 7, so this code is the same as the channel number
		        	// that set_2g_channel_80mhz can return.
		        	bond_low_high = 7;

		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel_80mhz(str_chan);

		        	str_rate = mSpinner_rate.getSelectedItem().toString();
			        rate = set_data_rate_2g_80mhz(str_rate);
			        
			        frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
			        payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
			        spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
					power = Integer.parseInt(mEditTxPower.getText().toString().trim());
		        }
		        
		        // These assignments sit at the end of the try, so reaching them means every read
		        // above succeeded; onTime doubles as a success flag for the start path.
		        onTime = 1000; //toll_on
		        offTime = 1; //toll_off
		    } catch (Exception e) {
		    }
		    
		    // Clearing both pending ids first keeps at most one timeout queued, whether this call
		    // starts or stops.
		    m_tx_OnOffTimeoutHandler.removeMessages(1);
		    m_tx_OnOffTimeoutHandler.removeMessages(3);
		    // Unchecking the toggle below re-enters mTxStartListener, which calls this method with
		    // false. Trace: start → parse fails → setChecked(false) → wifiTxCtrl(false) →
		    // turnOffTx runs → both calls return.
		    if (on) {
		        if (onTime == 0) {
		            mButtontxstart.setChecked(false);
		            return;
		        }
		        // onTime is in seconds: 1000 * 1000 = 1,000,000 ms, about 16.7 minutes after
		        // start. If parsing failed, onTime is 0 and the toggle is unchecked instead.
		        m_tx_OnOffTimeoutHandler.sendMessageDelayed(m_tx_OnOffTimeoutHandler.obtainMessage(1),
		                onTime * 1000);
		        
		        // The bandwidth code and the frame, payload and spacing values are handed over in
		        // two calls before turnOnTx supplies channel, power and rate.
		        mSkyWifiTest.Tx_parameter_1(bond_low_high);
		        mSkyWifiTest.Tx_parameter_2(frame, payload, spacing);
		        mSkyWifiTest.turnOnTx(channel, power, rate);
		    } 
		    else
		    {
		        // offTime is 1, so message 3 is delivered 1 × 1000 = 1000 ms after the stop. The
		        // stop path ignores parse failures and always calls turnOffTx.
		        m_tx_OnOffTimeoutHandler.sendMessageDelayed(m_tx_OnOffTimeoutHandler.obtainMessage(3),
		                offTime * 1000);
		        mSkyWifiTest.turnOffTx();
		    }
		}
		
		/**
		 * Starts or stops continuous-wave output. Only bandwidth, channel and the gain field are
		 * read, and the gain value is passed as power. Example: 40 MHz, "RF_CHAN_40MHz_5(2432)"
		 * and gain "10" give turnOn_waveform_tx(5, 10, 1).
		 */
		void wifiTx_waveformCtrl(boolean on)
		{
		    int channel = 0, power = 0;
		    int bond_low_high = 0;
		    
		    int onTime = 0;
		    int offTime = 0;

		    
		    try {
		        // The same failure rule applies as in wifiTxCtrl: a null spinner selection or a
		        // bad gain number is swallowed, leaving onTime at 0 and causing a start to be
		        // abandoned.
		        if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz)
		        {
		        	str_bandwidth = mRb_20mhz.getText().toString();
		        	bond_low_high = 0;
		            
		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel(str_chan);
		        	power = Integer.parseInt(mEditTxgain.getText().toString().trim());
		        	
		        }
		        else if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz)
		        {
		        	str_bandwidth = mRb_40mhz.getText().toString();
		        	bond_low_high = 1;

		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel_40mhz(str_chan);	     
		        	
		        	power = Integer.parseInt(mEditTxgain.getText().toString().trim());
		        	
		        }
		        else if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz)
		        {
		        	str_bandwidth = mRb_80mhz.getText().toString();
		        	bond_low_high = 7;

		        	str_chan = mSpinner_chan.getSelectedItem().toString();
		        	channel = set_2g_channel_80mhz(str_chan);

		        	power = Integer.parseInt(mEditTxgain.getText().toString().trim());
		        }
		        
		        onTime = 1000; //toll_on
		        offTime = 1; //toll_off
		    } catch (Exception e) {
		    }
		    
		    // Uses ids 5 and 7 on its own handler, so clearing them does not touch a pending
		    // packet timeout.
		    m_waveform_OnOffTimeoutHandler.removeMessages(5);
		    m_waveform_OnOffTimeoutHandler.removeMessages(7);
		    if (on) {
		        if (onTime == 0) {
		            mButtonwaveformstart.setChecked(false);
		            return;
		        }
		        // Same timing as wifiTxCtrl: 1000 s after start. If parsing failed, the toggle is
		        // unchecked instead.
		        m_waveform_OnOffTimeoutHandler.sendMessageDelayed(m_waveform_OnOffTimeoutHandler.obtainMessage(5),
		                onTime * 1000);
		        // The argument order differs from the packet path: channel, power, then the
		        // bandwidth code last.
		        mSkyWifiTest.turnOn_waveform_tx(channel, power, bond_low_high);
		    } 
		    else
		    {
		        // As in the packet path, the stop message goes out after 1000 ms and
		        // turnOff_waveform_tx runs regardless of what was parsed.
		        m_waveform_OnOffTimeoutHandler.sendMessageDelayed(m_waveform_OnOffTimeoutHandler.obtainMessage(7),
		                offTime * 1000);
		        mSkyWifiTest.turnOff_waveform_tx();
		    }
		}

		/**
		 * Exact, case-sensitive match against the 20 MHz channel labels, returning 1–14. Example:
		 * "RF_CHAN_13(2472)" → 13.
		 */
		private int set_2g_channel(String str_chan_select)
		{
			int channel = 0;
			String str_chan = str_chan_select;
		
			// Any label not listed, including one with extra spaces, falls through all tests and
			// leaves channel at 0.
			if (str_chan.equals("RF_CHAN_1(2412)"))	channel = 1; 
			else if (str_chan.equals("RF_CHAN_2(2417)"))	channel = 2; 
			else if (str_chan.equals("RF_CHAN_3(2422)"))	channel = 3; 
			else if (str_chan.equals("RF_CHAN_4(2427)"))	channel = 4; 
			else if (str_chan.equals("RF_CHAN_5(2432)"))	channel = 5; 
			else if (str_chan.equals("RF_CHAN_6(2437)"))	channel = 6; 
			else if (str_chan.equals("RF_CHAN_7(2442)"))	channel = 7; 
			else if (str_chan.equals("RF_CHAN_8(2447)"))	channel = 8; 
			else if (str_chan.equals("RF_CHAN_9(2452)"))	channel = 9; 
			else if (str_chan.equals("RF_CHAN_10(2457)"))	channel = 10; 
			else if (str_chan.equals("RF_CHAN_11(2462)"))	channel = 11; 
			else if (str_chan.equals("RF_CHAN_12(2467)"))	channel = 12; 
			else if (str_chan.equals("RF_CHAN_13(2472)"))	channel = 13; 
			else if (str_chan.equals("RF_CHAN_14(2484)"))	channel = 14; 
			
			// 0 is not a valid channel in this table; it is sent to the device unchanged when no
			// label matched.
			return channel;
		}
		
		/**
		 * 40 MHz labels carry a "40MHz_" prefix and cover channels 3–11 only. Example:
		 * "RF_CHAN_40MHz_3(2422)" → 3, and a 20 MHz label returns 0.
		 */
		private int set_2g_channel_40mhz(String str_chan_select)
		{
			int channel = 0;
			String str_chan = str_chan_select;
		
			if (str_chan.equals("RF_CHAN_40MHz_3(2422)")) channel = 3; 
			else if (str_chan.equals("RF_CHAN_40MHz_4(2427)")) channel = 4; 
			else if (str_chan.equals("RF_CHAN_40MHz_5(2432)")) channel = 5; 
			else if (str_chan.equals("RF_CHAN_40MHz_6(2437)")) channel = 6; 
			else if (str_chan.equals("RF_CHAN_40MHz_7(2442)")) channel = 7; 
			else if (str_chan.equals("RF_CHAN_40MHz_8(2447)")) channel = 8; 
			else if (str_chan.equals("RF_CHAN_40MHz_9(2452)")) channel = 9; 
			else if (str_chan.equals("RF_CHAN_40MHz_10(2457)")) channel = 10; 
			else if (str_chan.equals("RF_CHAN_40MHz_11(2462)")) channel = 11;
			
			return channel;
		}
		
		/**
		 * Recognises one label, "RF_CHAN_80MHz_7(2442)" → 7; anything else gives 0.
		 */
		private int set_2g_channel_80mhz(String str_chan_select)
		{
			int channel = 0;
			String str_chan = str_chan_select;
		
			if (str_chan.equals("RF_CHAN_80MHz_7(2442)")) channel = 7; 
			
			return channel;
		}
		
		/**
		 * Maps a 20 MHz rate label to a device code in three blocks: 0–14 for 11b and 11a/g, 23–38
		 * for MCS0–7 with and without "MM SG", and 63–80 for VHT MCS0–8 with and without "SG".
		 */
		private int set_data_rate_2g(String str_rate_select)
		{
			int rate = 0;
			String str_rate = str_rate_select; 
		
			// An unmatched label also returns 0, the same code as "11b LONG 1 Mbps", so the two
			// cannot be told apart from the result.
			if (str_rate.equals("11b LONG 1 Mbps")) rate = 0;
			else if (str_rate.equals("11b LONG 2 Mbps")	) rate = 1;
			else if (str_rate.equals("11b LONG 5.5 Mbps") ) rate = 2;
			else if (str_rate.equals("11b LONG 11 Mbps")) rate = 3;
			else if (str_rate.equals("11b SHORT 2 Mbps")) rate = 4;
			else if (str_rate.equals("11b SHORT 5.5 Mbps")) rate = 5;
			else if (str_rate.equals("11b SHORT 11 Mbps")) rate = 6;
			else if (str_rate.equals("11a/g 6 Mbps")) rate = 7;
			else if (str_rate.equals("11a/g 9 Mbps")) rate = 8;
			else if (str_rate.equals("11a/g 12 Mbps")) rate = 9;
			else if (str_rate.equals("11a/g 18 Mbps")) rate = 10;
			else if (str_rate.equals("11a/g 24 Mbps")) rate = 11;
			else if (str_rate.equals("11a/g 36 Mbps")) rate = 12;
			else if (str_rate.equals("11a/g 48 Mbps")) rate = 13;
			else if (str_rate.equals("11a/g 54 Mbps")) rate = 14;
			else if (str_rate.equals("MCS0 6.5 Mbps")) rate = 23;
			else if (str_rate.equals("MCS1 13 Mbps")) rate = 24;
			else if (str_rate.equals("MCS2 19.5 Mbps")) rate = 25;
			else if (str_rate.equals("MCS3 26 Mbps")) rate = 26;
			else if (str_rate.equals("MCS4 39 Mbps")) rate = 27;
			else if (str_rate.equals("MCS5 52 Mbps")) rate = 28;
			else if (str_rate.equals("MCS6 58.5 Mbps")) rate = 29;
			else if (str_rate.equals("MCS7 65 Mbps")) rate = 30;
			else if (str_rate.equals("MCS0 MM SG 7.2 Mbps")) rate = 31;
			else if (str_rate.equals("MCS1 MM SG 14.4 Mbps")) rate = 32;
			else if (str_rate.equals("MCS2 MM SG 21.7 Mbps")) rate = 33;
			else if (str_rate.equals("MCS3 MM SG 28.9 Mbps")) rate = 34;
			else if (str_rate.equals("MCS4 MM SG 43.3 Mbps")) rate = 35;
			else if (str_rate.equals("MCS5 MM SG 57.8 Mbps")) rate = 36;
			else if (str_rate.equals("MCS6 MM SG 65 Mbps")) rate = 37;
			else if (str_rate.equals("MCS7 MM SG 72.2 Mbps")) rate = 38;
			else if (str_rate.equals("VHT MCS0 6.5 Mbps")) rate = 63;  
			else if (str_rate.equals("VHT MCS1 13 Mbps")) rate = 64;  
			else if (str_rate.equals("VHT MCS2 19.5 Mbps")) rate = 65;  
			else if (str_rate.equals("VHT MCS3 26 Mbps")) rate = 66;  
			else if (str_rate.equals("VHT MCS4 39 Mbps")) rate = 67;  
			else if (str_rate.equals("VHT MCS5 52 Mbps")) rate = 68;   
			else if (str_rate.equals("VHT MCS6 58.5 Mbps")) rate = 69;  
			else if (str_rate.equals("VHT MCS7 65 Mbps")) rate = 70; 
			else if (str_rate.equals("VHT MCS8 78 Mbps")) rate = 71; 
			else if (str_rate.equals("VHT MCS0 SG 7.2 Mbps")) rate = 72;  
			else if (str_rate.equals("VHT MCS1 SG 14.4 Mbps")) rate = 73;  
			else if (str_rate.equals("VHT MCS2 SG 21.6 Mbps")) rate = 74;  
			else if (str_rate.equals("VHT MCS3 SG 28.8 Mbps")) rate = 75;   
			else if (str_rate.equals("VHT MCS4 SG 43.3 Mbps")) rate = 76;  
			else if (str_rate.equals("VHT MCS5 SG 57.7 Mbps")) rate = 77;  
			else if (str_rate.equals("VHT MCS6 SG 65 Mbps")) rate = 78; 
			else if (str_rate.equals("VHT MCS7 SG 72.2 Mbps")) rate = 79; 
			else if (str_rate.equals("VHT MCS8 SG 86.6 Mbps")) rate = 80; 
			
			// The caller passes this straight to turnOnTx, with no check on the value.
			return rate;
		}
		
		/**
		 * 40 MHz rate codes: 15–22 for the "Dup" 11a/g labels, 39–54 for MCS, and 81–100 for VHT
		 * MCS0–9. Example: "MCS7 135 Mbps (40MHz)" → 46.
		 */
		private int set_data_rate_2g_40mhz(String str_rate_select)
		{
			int rate = 0;
			String str_rate = str_rate_select; 
		
			// Labels must include the exact " (40MHz)" suffix where shown; unmatched text returns
			// 0.
			if (str_rate.equals("11a/g Dup 6 Mbps")) rate = 15;
			else if (str_rate.equals("11a/g Dup 9 Mbps")) rate = 16;
			else if (str_rate.equals("11a/g Dup 12 Mbps")) rate = 17;
			else if (str_rate.equals("11a/g Dup 18 Mbps")) rate = 18;
			else if (str_rate.equals("11a/g Dup 24 Mbps")) rate = 19;
			else if (str_rate.equals("11a/g Dup 36 Mbps")) rate = 20;
			else if (str_rate.equals("11a/g Dup 48 Mbps")) rate = 21;
			else if (str_rate.equals("11a/g Dup 54 Mbps")) rate = 22;
			else if (str_rate.equals("MCS0 13.5 Mbps (40MHz)")) rate = 39;
			else if (str_rate.equals("MCS1 27 Mbps (40MHz)")) rate = 40;
			else if (str_rate.equals("MCS2 40.5 Mbps (40MHz)")) rate = 41;
			else if (str_rate.equals("MCS3 54 Mbps (40MHz)")) rate = 42;
			else if (str_rate.equals("MCS4 81 Mbps (40MHz)")) rate = 43;
			else if (str_rate.equals("MCS5 108 Mbps (40MHz)")) rate = 44;
			else if (str_rate.equals("MCS6 121.5 Mbps (40MHz)")) rate = 45;
			else if (str_rate.equals("MCS7 135 Mbps (40MHz)")) rate = 46;
			else if (str_rate.equals("MCS0 MM SG 15 Mbps (40MHz)")) rate = 47;
			else if (str_rate.equals("MCS1 MM SG 30 Mbps (40MHz)")) rate = 48;
			else if (str_rate.equals("MCS2 MM SG 45 Mbps (40MHz)")) rate = 49;
			else if (str_rate.equals("MCS3 MM SG 60 Mbps (40MHz)")) rate = 50;
			else if (str_rate.equals("MCS4 MM SG 90 Mbps (40MHz)")) rate = 51;
			else if (str_rate.equals("MCS5 MM SG 120 Mbps (40MHz)")) rate = 52;
			else if (str_rate.equals("MCS6 MM SG 135 Mbps (40MHz)")) rate = 53;
			else if (str_rate.equals("MCS7 MM SG 150 Mbps (40MHz)")) rate = 54;
			else if (str_rate.equals("VHT MCS0 13.5 Mbps (40MHz)")) rate = 81;  
			else if (str_rate.equals("VHT MCS1 27 Mbps (40MHz)")) rate = 82;  
			else if (str_rate.equals("VHT MCS2 40.5 Mbps (40MHz)")) rate = 83;  
			else if (str_rate.equals("VHT MCS3 54 Mbps (40MHz)")) rate = 84;  
			else if (str_rate.equals("VHT MCS4 81 Mbps (40MHz)")) rate = 85;  
			else if (str_rate.equals("VHT MCS5 108 Mbps (40MHz)")) rate = 86;  
			else if (str_rate.equals("VHT MCS6 121.5 Mbps (40MHz)")) rate = 87;   
			else if (str_rate.equals("VHT MCS7 135 Mbps (40MHz)")) rate = 88; 
			else if (str_rate.equals("VHT MCS8 162 Mbps (40MHz)")) rate = 89; 
			else if (str_rate.equals("VHT MCS9 180 Mbps (40MHz)")) rate = 90;
			else if (str_rate.equals("VHT MCS0 SG 15 Mbps (40MHz)")) rate = 91;  
			else if (str_rate.equals("VHT MCS1 SG 30 Mbps (40MHz)")) rate = 92;  
			else if (str_rate.equals("VHT MCS2 SG 45 Mbps (40MHz)")) rate = 93;  
			else if (str_rate.equals("VHT MCS3 SG 60 Mbps (40MHz)")) rate = 94;   
			else if (str_rate.equals("VHT MCS4 SG 90 Mbps (40MHz)")) rate = 95;  
			else if (str_rate.equals("VHT MCS5 SG 120 Mbps (40MHz)")) rate = 96;  
			else if (str_rate.equals("VHT MCS6 SG 135 Mbps (40MHz)")) rate = 97; 
			else if (str_rate.equals("VHT MCS7 SG 150 Mbps (40MHz)")) rate = 98; 
			else if (str_rate.equals("VHT MCS8 SG 180 Mbps (40MHz)")) rate = 99; 
			else if (str_rate.equals("VHT MCS9 SG 200 Mbps (40MHz)")) rate = 100; 
			
			return rate;
		}
		
		/**
		 * 80 MHz VHT labels map to 101–110 for MCS0–9 and 111–120 for the SG variants. Example:
		 * "VHT MCS9 390 Mbps (80MHz)" → 110.
		 */
		private int set_data_rate_2g_80mhz(String str_rate_select)
		{
			int rate = 0;
			String str_rate = str_rate_select; 
		
			if (str_rate.equals("VHT MCS0 29.3 Mbps (80MHz)")) rate = 101;
			else if (str_rate.equals("VHT MCS1 58.5 Mbps (80MHz)")) rate = 102;
			else if (str_rate.equals("VHT MCS2 87.8 Mbps (80MHz)")) rate = 103;
			else if (str_rate.equals("VHT MCS3 117 Mbps (80MHz)")) rate = 104;
			else if (str_rate.equals("VHT MCS4 175.5 Mbps (80MHz)")) rate = 105;
			else if (str_rate.equals("VHT MCS5 234 Mbps (80MHz)")) rate = 106;
			else if (str_rate.equals("VHT MCS6 263.3 Mbps (80MHz)")) rate = 107;
			else if (str_rate.equals("VHT MCS7 292.5 Mbps (80MHz)")) rate = 108;
			else if (str_rate.equals("VHT MCS8 351 Mbps (80MHz)")) rate = 109;
			else if (str_rate.equals("VHT MCS9 390 Mbps (80MHz)")) rate = 110;
			else if (str_rate.equals("VHT MCS0 SG 32.5 Mbps (80MHz)")) rate = 111;
			else if (str_rate.equals("VHT MCS1 SG 65 Mbps (80MHz)")) rate = 112;
			else if (str_rate.equals("VHT MCS2 SG 97.5 Mbps (80MHz)")) rate = 113;
			else if (str_rate.equals("VHT MCS3 SG 130 Mbps (80MHz)")) rate = 114;
			else if (str_rate.equals("VHT MCS4 SG 195 Mbps (80MHz)")) rate = 115;
			else if (str_rate.equals("VHT MCS5 SG 260 Mbps (80MHz)")) rate = 116;
			else if (str_rate.equals("VHT MCS6 SG 292.5 Mbps (80MHz)")) rate = 117;
			else if (str_rate.equals("VHT MCS7 SG 325 Mbps (80MHz)")) rate = 118;
			else if (str_rate.equals("VHT MCS8 SG 390 Mbps (80MHz)")) rate = 119;
			else if (str_rate.equals("VHT MCS9 SG 433.3 Mbps (80MHz)")) rate = 120;
		
			return rate;
		}
		
		/**
		 * Fires on user taps and on programmatic setChecked calls alike. This is how the mWaveform
		 * listener and the failure path in wifiTxCtrl end up sending a stop.
		 */
		private CompoundButton.OnCheckedChangeListener mTxStartListener = 
			new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			    if (isChecked) {
			        wifiTxCtrl(true);
			    } else {
			        wifiTxCtrl(false);
			    }
			}
		};
			
			/**
			 * Same pattern for the waveform toggle. The mWaveform listener's setChecked(false) on
			 * packet selection passes through here as wifiTx_waveformCtrl(false).
			 */
			private CompoundButton.OnCheckedChangeListener mWaveformStartListener = 
				new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				    if (isChecked) {
				        wifiTx_waveformCtrl(true);
				    } else {
				        wifiTx_waveformCtrl(false);
				    }
				}
		};

}
