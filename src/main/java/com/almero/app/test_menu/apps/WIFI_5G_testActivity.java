/*
 * Runs a 5 GHz Wi-Fi transmit test screen where radio groups pick packet or continuous-wave output
 * and 20, 40 or 80 MHz bandwidth, spinners pick channel, mode and rate, and two toggle buttons
 * start and stop output through one SkyWifiTest instance. Choosing a bandwidth refills the channel
 * and mode spinners, and choosing a mode refills the rate spinner from that bandwidth's string
 * arrays. When a toggle changes, wifiTxCtrl or wifiTx_waveformCtrl reads the current controls,
 * turns channel and rate labels into integer codes with the set_* lookups, parses the text fields
 * and calls SkyWifiTest; a parse failure while turning on unchecks the toggle instead. Each
 * control method also queues a delayed message on its own Handler after clearing the earlier one.
 * Lifecycle callbacks switch output off on pause, on again at resume, and off before finalizeWIFI
 * at destroy.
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
 * View references are fields filled in onCreate, and every listener and control method reads them,
 * so none of that code may run before onCreate has found the views.
 */
public class WIFI_5G_testActivity extends Activity{

	private RadioGroup	mRg_bandwidth = null;
	private RadioGroup	mRg_waveform = null;
	private RadioButton	mRb_packet = null;
	private RadioButton	mRb_cw = null;
	private RadioButton	mRb_20mhz = null;
	private RadioButton	mRb_40mhz = null;
	private RadioButton	mRb_80mhz = null;
	private Spinner 	mSpinner_chan = null;
	private Spinner 	mSpinner_mode = null;
	private Spinner 	mSpinner_rate = null;
	private boolean		isChecked = false;
    /**
     * Labels last read from the bandwidth, channel, rate and waveform controls; the control
     * methods overwrite the bandwidth, channel and rate labels each time they read the controls,
     * so these hold whatever the most recent call saw.
     */
    private String		str_bandwidth = null;
    private String		str_chan = null;
    private String		str_rate = null;
    private String		str_waveform = null;
    private EditText	mEditTxFrame = null;
    private EditText	mEditTxPayloadsize = null;
	private EditText	mEditTxSpacing = null;
	private EditText	mEditTxPower = null;
	private EditText	mEditTxgain = null;
	private ToggleButton mButtontxstart = null;
	private ToggleButton mButtonwaveformstart = null;
	/**
	 * One flag covers both toggles: onPause sets it only when it actually turned something off,
	 * and onResume clears it before rechecking each toggle on its own.
	 */
	private boolean mTxPaused = false;

	
	/**
	 * Codes 1 to 4 belong to the packet handler and 5 to 8 to the waveform handler, so the two
	 * sets never collide.
	 */
	private static final int TX_START_MESSAGE = 1;
	private static final int TX_START_TIMEOUT = 2;
	private static final int TX_STOP_MESSAGE = 3;
	private static final int TX_STOP_TIMEOUT = 4;
    /**
     * Built with the no-argument constructor while the activity is constructed, so it delivers
     * messages on that thread's looper, the same thread the UI listeners run on.
     */
    private final Handler m_tx_OnOffTimeoutHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
    	{
	        switch(msg.what) {
	        // A delayed start message, once it comes due, is turned into an immediate timeout
	        // message on the same handler.
	        case TX_START_MESSAGE:
	    		m_tx_OnOffTimeoutHandler.sendEmptyMessage(TX_START_TIMEOUT);
	        	break;            

	        case TX_START_TIMEOUT:
	        	if(mButtontxstart.isChecked() == true)
	        	{
	        	}
	        	break;
	        	
	        // The stop side follows the same pattern: a due stop message is re-sent at once as a
	        // stop timeout.
	        case TX_STOP_MESSAGE:
	    		m_tx_OnOffTimeoutHandler.sendEmptyMessage(TX_STOP_TIMEOUT);
	        	break;            

	        case TX_STOP_TIMEOUT:
	        	if(mButtontxstart.isChecked() == true)
	        	{
	        	}
	        	break;	

	        }
	    }
    };
    
	private static final int WAVEFORM_START_MESSAGE = 5;
	private static final int WAVEFORM_START_TIMEOUT = 6;
	private static final int WAVEFORM_STOP_MESSAGE = 7;
	private static final int WAVEFORM_STOP_TIMEOUT = 8;
    /**
     * Same two-step message chain as the packet handler, but it reads the waveform toggle instead
     * of the packet toggle.
     */
    private final Handler m_waveform_OnOffTimeoutHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
    	{
	        switch(msg.what) {
	        case WAVEFORM_START_MESSAGE:
	    		m_waveform_OnOffTimeoutHandler.sendEmptyMessage(WAVEFORM_START_TIMEOUT);
	        	break;            

	        case WAVEFORM_START_TIMEOUT:
	        	if(mButtonwaveformstart.isChecked() == true)
	        	{
	        	}
	        	break;
	        	
	        case WAVEFORM_STOP_MESSAGE:
	    		m_waveform_OnOffTimeoutHandler.sendEmptyMessage(WAVEFORM_STOP_TIMEOUT);
	        	break;            

	        case WAVEFORM_STOP_TIMEOUT:
	        	if(mButtonwaveformstart.isChecked() == true)
	        	{
	        	}
	        	break;	

	        }
	    }
    };
    /**
     * One instance is shared by the packet and waveform paths; onDestroy calls finalizeWIFI on it
     * only after any off commands.
     */
    private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.wifi_5g_test);
        
        mRg_waveform = (RadioGroup)findViewById(R.id.radiogroup_waveform);
        mRb_packet = (RadioButton)findViewById(R.id.radio_packet);
        mRb_cw = (RadioButton)findViewById(R.id.radio_cw);
        
        // Starts empty, so it stays empty when the layout checks neither waveform button.
        str_waveform = "";
        
        if(mRg_waveform.getCheckedRadioButtonId() == R.id.radio_packet)
        {
        	str_waveform = mRb_packet.getText().toString();
        }
        
        if(mRg_waveform.getCheckedRadioButtonId() == R.id.radio_cw)
        {
        	str_waveform = mRb_cw.getText().toString();
        }
        
       	// Registered after the initial state is read; a RadioGroup listener reports only later
       	// changes, so the enable and disable sets in mWaveform apply only once the user switches
       	// waveform.
       	mRg_waveform.setOnCheckedChangeListener(mWaveform);
       	
       	mRg_bandwidth = (RadioGroup)findViewById(R.id.radiogroup_bandwidth);
       	mRb_20mhz = (RadioButton)findViewById(R.id.radio_bandwidth_20MHz);
       	mRb_40mhz = (RadioButton)findViewById(R.id.radio_bandwidth_40MHz);
       	mRb_80mhz = (RadioButton)findViewById(R.id.radio_bandwidth_80MHz);
       	 
            
       	// Same pattern as the waveform label: empty unless one of the three bandwidth buttons is
       	// checked when the layout loads.
       	str_bandwidth = "";
        
       	if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz)
       	{
       		str_bandwidth = mRb_20mhz.getText().toString();
       	}  
       	
        if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz)
       	{
        	str_bandwidth = mRb_40mhz.getText().toString();
       	}
        
        if(mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz)
      	{
       		str_bandwidth = mRb_80mhz.getText().toString();
      	}
          
       	mSpinner_chan = (Spinner)findViewById(R.id.spinner_channel);
       	
       	// The channel, mode and rate spinners get adapters only from this listener, and onCreate
       	// sets none itself, so their lists come from a bandwidth change rather than from startup.
       	mRg_bandwidth.setOnCheckedChangeListener(mBandwidth);
       
        mSpinner_mode = (Spinner)findViewById(R.id.spinner_mode);
        mSpinner_rate = (Spinner)findViewById(R.id.spinner_rate);
        
        mEditTxFrame = (EditText)findViewById(R.id.edit_wifitest_tx_frame);
        mEditTxPayloadsize = (EditText)findViewById(R.id.edit_wifitest_tx_payload_size);
        mEditTxSpacing = (EditText)findViewById(R.id.edit_wifitest_tx_spacing );
        mEditTxPower = (EditText)findViewById(R.id.edit_wifitest_tx_power);
        mButtontxstart = (ToggleButton)findViewById(R.id.togglebutton_wifitest_tx_start);
        // The two toggle listeners are attached last, once every view they and the control methods
        // read has been found.
        mButtontxstart.setOnCheckedChangeListener(mTxStartListener);
        mEditTxgain = (EditText)findViewById(R.id.edit_wifitest_cw_gain);
        mButtonwaveformstart = (ToggleButton)findViewById(R.id.togglebutton_wifitest_waveform_start);
        mButtonwaveformstart.setOnCheckedChangeListener(mWaveformStartListener);
        
    }

    /**
     * Switches which controls are usable: packet enables the mode, rate, frame, payload, spacing
     * and power inputs and the packet toggle, while CW enables only the gain field and the
     * waveform toggle.
     */
    private RadioGroup.OnCheckedChangeListener mWaveform = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checked) {
			if (group.getId() == R.id.radiogroup_waveform) {
				switch (checked) {
                    case R.id.radio_packet:
                    	mSpinner_mode.setEnabled(true);
                    	mSpinner_rate.setEnabled(true);
                    	mEditTxFrame.setEnabled(true);
                    	mEditTxPayloadsize.setEnabled(true);
                    	mEditTxSpacing.setEnabled(true);
                    	mEditTxPower.setEnabled(true);
                    	mButtontxstart.setEnabled(true);
                    	mEditTxgain.setEnabled(false);
                    	mButtonwaveformstart.setEnabled(false);
                    	// If the waveform toggle was on, this uncheck fires
                    	// mWaveformStartListener, which sends the waveform off command; if it was
                    	// already off, no callback fires.
                    	mButtonwaveformstart.setChecked(false);
                        break;
                    case R.id.radio_cw:
                    	mSpinner_mode.setEnabled(false);
                    	mSpinner_rate.setEnabled(false);
                    	mEditTxFrame.setEnabled(false);
                    	mEditTxPayloadsize.setEnabled(false);
                    	mEditTxSpacing.setEnabled(false);
                    	mEditTxPower.setEnabled(false);
                    	mButtontxstart.setEnabled(false);
                    	// Leaving packet mode the same way: a checked packet toggle is unchecked
                    	// here, which makes mTxStartListener call wifiTxCtrl(false).
                    	mButtontxstart.setChecked(false);
                    	mEditTxgain.setEnabled(true);
                    	mButtonwaveformstart.setEnabled(true);
                        break;
				}
			}
		}
	};
	/**
	 * Each bandwidth case loads three things together: that bandwidth's channel array, its mode
	 * list, and the mode listener that maps mode positions to its rate arrays.
	 */
	private RadioGroup.OnCheckedChangeListener mBandwidth = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checked) {
			if (group.getId() == R.id.radiogroup_bandwidth) {
				switch (checked) {
                    case R.id.radio_bandwidth_20MHz:
                    	SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g);
                        SetSpinner_mode_20mhz();
                    	// The mode listener is replaced on every bandwidth change, so a mode
                    	// position is always read against the current bandwidth's rate arrays; the
                    	// rate spinner itself is refilled only when a mode item is selected.
                    	mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_20mhz);
                        break;
                    case R.id.radio_bandwidth_40MHz:
                    	SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g_40mhz);
                        SetSpinner_mode_40mhz();
                    	mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_40mhz);
                        break;
                    case R.id.radio_bandwidth_80MHz:
                    	SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g_80mhz);
                        SetSpinner_mode_80mhz();
                    	mSpinner_mode.setOnItemSelectedListener(spinSelectedListner_80mhz);
                        break;
				}
			}
		}
	};
	
	/**
	 * Maps the 20 MHz mode position to a rate array: 0 loads the 11ag list, 1 the 11n list and 2
	 * the 11ac list; any other position leaves the rate spinner as it was.
	 */
	private AdapterView.OnItemSelectedListener spinSelectedListner_20mhz = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int positon, long id){
			switch(positon){
				case 0:
					SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11ag_20mhz);
					break;
				case 1:				
					SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11n_20mhz);
					break;
				case 2:
					SetSpinner_mode_20mhz(R.array.str_wifitest_rate_array_11ac_20mhz);
					break;
				default:
						break;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Same position mapping as the 20 MHz listener, but it loads the 40 MHz rate arrays.
	 */
	private AdapterView.OnItemSelectedListener spinSelectedListner_40mhz = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int positon, long id){
			switch(positon){
				case 0:
					SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ag_40mhz);
					break;
				case 1:
					SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11n_40mhz);
					break;
				case 2:
					SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ac_40mhz);
					break;
				default:
						break;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	
	/**
	 * Only position 0 loads a rate list, the 80 MHz 11ac array. It goes through
	 * SetSpinner_mode_40mhz(int), which, like the other int overload, only fills the rate spinner
	 * from the array it is given.
	 */
	private AdapterView.OnItemSelectedListener spinSelectedListner_80mhz = new Spinner.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int positon, long id){
			switch(positon){
				case 0:
					SetSpinner_mode_40mhz(R.array.str_wifitest_rate_array_11ac_80mhz);
					break;
				default:
						break;
			}
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
    /**
     * @param itemNum The Item Number of Array.xml
     */
    private void SetSpinner_channel(int itemNum)
    {
        // A new adapter resets the channel selection to the new list; its labels must match the
        // strings compared in the set_5g_channel lookups exactly, or the lookup yields channel 0.
        ArrayAdapter<CharSequence> adapter_chan = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
        adapter_chan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_chan.setAdapter(adapter_chan);
    }
    
    /**
     * The no-argument overloads fill the mode spinner with a fixed list for one bandwidth; the int
     * overloads fill the rate spinner from whatever array is passed in.
     */
    private void SetSpinner_mode_20mhz()
    {
        ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_5g, android.R.layout.simple_spinner_item);
        adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_mode.setAdapter(adapter_mode);
    }
    
    /**
     * Despite sharing the mode method name, this overload targets mSpinner_rate.
     */
    private void SetSpinner_mode_20mhz(int itemNum)
    {
        ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
        adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_rate.setAdapter(adapter_mode);
    }
    
    /**
     * Loads the fixed 40 MHz mode list into the mode spinner.
     */
    private void SetSpinner_mode_40mhz()
    {
        ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_5g_40mhz, android.R.layout.simple_spinner_item);
        adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_mode.setAdapter(adapter_mode);
    }
 
    /**
     * Fills the rate spinner from the given array; the 40 MHz and 80 MHz mode listeners both call
     * it.
     */
    private void SetSpinner_mode_40mhz(int itemNum)
    {
        ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
        adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_rate.setAdapter(adapter_mode);
    }
  
    /**
     * Loads the fixed 80 MHz mode list into the mode spinner.
     */
    private void SetSpinner_mode_80mhz()
    {
        ArrayAdapter<CharSequence> adapter_mode = ArrayAdapter.createFromResource(this, R.array.str_wifitest_mode_array_5g_80mhz, android.R.layout.simple_spinner_item);
        adapter_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner_mode.setAdapter(adapter_mode);
    }
    
    
    
    /**
     * Turns off whichever transmission is running. The toggles stay checked, so onResume starts
     * it again, and onDestroy sends the off command again if a toggle is still checked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mButtontxstart.isChecked() == true)
        {
        	wifiTxCtrl(false);
        	// Set only when something was actually switched off, so a pause with both toggles off
        	// leaves onResume with nothing to restart.
        	mTxPaused = true;
        }
        
        if(mButtonwaveformstart.isChecked() == true)
        {
        	wifiTx_waveformCtrl(false);
        	mTxPaused = true;
        }
        
    }
    
    @Override
    protected void onResume() {
        // Each toggle still checked re-runs its control method, which rereads the current controls
        // rather than reusing values from before the pause.
        super.onResume();
        if(mTxPaused)
        {
        	mTxPaused = false;
        	// If parsing fails on this restart, the control method unchecks the toggle, and that
        	// uncheck sends the off command through the listener.
        	if(mButtontxstart.isChecked() == true) wifiTxCtrl(true);
        	if(mButtonwaveformstart.isChecked() == true) wifiTx_waveformCtrl(true);
        }
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	if(mButtontxstart.isChecked() == true)
        {
        	wifiTxCtrl(false);
        }
    	if(mButtonwaveformstart.isChecked() == true)
        {
        	wifiTx_waveformCtrl(false);
        }
    	// Runs last, on the same instance that both transmit paths used.
    	mSkyWifiTest.finalizeWIFI();
    }
    
    /**
     * Fires on taps and on every setChecked that changes the state, including the unchecks in
     * mWaveform and in wifiTxCtrl's catch. In the catch case wifiTxCtrl(true) unchecks the toggle,
     * this listener calls wifiTxCtrl(false), which gets past the catch and sends turnOffTx, and
     * then the first call returns.
     */
    private CompoundButton.OnCheckedChangeListener	mTxStartListener =
    	new CompoundButton.OnCheckedChangeListener(){
    	
    	@Override
    	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    		
    		if (isChecked) {
    			wifiTxCtrl(true);
    		}else{
    			wifiTxCtrl(false);
    		}
    	}
    };
    
    /**
     * Same wiring for the waveform toggle: its own programmatic unchecks re-enter
     * wifiTx_waveformCtrl(false) the same way.
     */
    private CompoundButton.OnCheckedChangeListener	mWaveformStartListener =
        	new CompoundButton.OnCheckedChangeListener(){
        	
        	@Override
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        		
        		if (isChecked) {
        			wifiTx_waveformCtrl(true);
        		}else{
        			wifiTx_waveformCtrl(false);
        		}
        	}
        };
        
    /**
     * The checked bandwidth button picks the channel and rate lookups and the bond_low_high value
     * (0, 1 or 7). If no bandwidth button is checked, no branch runs, every parameter stays 0 and
     * no exception is thrown, so turning on calls turnOnTx(0, 0, 0). Example: 40 MHz with
     * "RF_CHAN_40MHz_38(5190)" and "MCS7 135 Mbps (40MHz)" gives bond_low_high 1, channel 38 and
     * rate 46.
     */
    void wifiTxCtrl(boolean on) {
    	int channel = 0;
    	int power = 0;
    	int rate = 0;
    	int bond_low_high = 0;
    	int frame = 0;
    	int payload = 0;
    	int spacing = 0;
    	int onTime = 0;
    	int offTime = 0;
		// Get Input Parameters--------------------------------------------------------
    	try
    	{
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz) //20Mhz
			{
				str_bandwidth = mRb_20mhz.getText().toString();
				bond_low_high = 0;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				// The lookup compares whole labels and returns 0 for any label it does not list,
				// so a mismatch is passed on as channel 0 rather than rejected.
				channel = set_5g_channel(str_chan);
				str_rate = mSpinner_rate.getSelectedItem().toString();
				rate = set_data_rate_5g(str_rate);
				// Integer.parseInt throws on empty or non-numeric text, and a spinner with no
				// selection throws on toString. Either way the catch below ends parsing: turning on
				// is abandoned and the toggle unchecked, and turning off goes ahead.
				frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
				payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
				spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
				power = Integer.parseInt(mEditTxPower.getText().toString().trim());     			
			}else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz) // 40Mhz
			{
				str_bandwidth = mRb_40mhz.getText().toString();
				bond_low_high = 1;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_40mhz(str_chan);
				str_rate = mSpinner_rate.getSelectedItem().toString();
				rate = set_data_rate_5g_40mhz(str_rate);
				frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
				payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
				spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
				power = Integer.parseInt(mEditTxPower.getText().toString().trim());  
			}else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz) // 80Mhz
			{
				str_bandwidth = mRb_80mhz.getText().toString();
				// The 80 MHz branch uses its own channel and rate tables; a 40 MHz label read here
				// would map to 0.
				bond_low_high = 7;
				// channel set
				
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_80mhz(str_chan);
				str_rate = mSpinner_rate.getSelectedItem().toString();
				rate = set_data_rate_5g_80mhz(str_rate);
				frame = Integer.parseInt(mEditTxFrame.getText().toString().trim());
				payload = Integer.parseInt(mEditTxPayloadsize.getText().toString().trim());
				spacing = Integer.parseInt(mEditTxSpacing.getText().toString().trim());
				power = Integer.parseInt(mEditTxPower.getText().toString().trim());
			}
			// Set only when no exception was thrown above. After a parse failure offTime stays 0,
			// so the stop message has no delay.
			onTime = 1000;
			offTime = 1;
    	}
    	catch (Exception e) {
    		// Turning off ignores the failure and carries on, because turnOffTx needs none of the
    		// parsed values.
    		if (on) {
    			mButtontxstart.setChecked(false);
    			return;
    		}
    	}

		// Clearing both kinds before sending leaves at most one pending start or stop message, so
		// quick on-off toggling does not stack delayed messages.
		m_tx_OnOffTimeoutHandler.removeMessages(TX_START_MESSAGE);
		m_tx_OnOffTimeoutHandler.removeMessages(TX_STOP_MESSAGE);

		if (on) {
			m_tx_OnOffTimeoutHandler.sendMessageDelayed(m_tx_OnOffTimeoutHandler.obtainMessage(TX_START_MESSAGE), onTime*1000);
			// The two parameter calls always run before turnOnTx, passing bandwidth first and then
			// frame, payload and spacing, followed by channel, power and rate.
			mSkyWifiTest.Tx_parameter_1(bond_low_high);
			mSkyWifiTest.Tx_parameter_2(frame,payload,spacing);
			mSkyWifiTest.turnOnTx(channel, power, rate);
		} else {
			m_tx_OnOffTimeoutHandler.sendMessageDelayed(m_tx_OnOffTimeoutHandler.obtainMessage(TX_STOP_MESSAGE), offTime*1000);
			// Takes no parameters, which is why a parse failure does not block turning off.
			mSkyWifiTest.turnOffTx();
    	}
		
    }
    
    /**
     * Works like wifiTxCtrl but reads only bandwidth, channel and the gain field, with no rate
     * lookup; the gain goes to turnOn_waveform_tx as power. Example: 80 MHz,
     * "RF_CHAN_80MHz_42(5210)" and gain "10" give turnOn_waveform_tx(42, 10, 7).
     */
    void wifiTx_waveformCtrl(boolean on) {
    	int channel = 0;
    	int power = 0;
    	int bond_low_high = 0;
    	int onTime = 0;
    	int offTime = 0;
		// Get Input Parameters--------------------------------------------------------
    	try
    	{
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz) //20Mhz
			{
				str_bandwidth = mRb_20mhz.getText().toString();
				bond_low_high = 0;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel(str_chan);
				// Only the gain field is parsed on this path; empty or non-numeric gain text lands
				// in the catch below.
				power = Integer.parseInt(mEditTxgain.getText().toString().trim());     			
			}else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz) //40Mhz
			{
				str_bandwidth = mRb_40mhz.getText().toString();
				bond_low_high = 1;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_40mhz(str_chan);
				power = Integer.parseInt(mEditTxgain.getText().toString().trim());
			}else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz) //80Mhz
			{
				str_bandwidth = mRb_80mhz.getText().toString();
				bond_low_high = 7;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_80mhz(str_chan);
				power = Integer.parseInt(mEditTxgain.getText().toString().trim());
			}
			// Same timing as wifiTxCtrl: start after 1,000,000 ms and stop after 1000 ms, or stop
			// with no delay if parsing threw.
			onTime = 1000;
			offTime = 1;
    	}
    	catch (Exception e)	{
    		// As in wifiTxCtrl, only turning on is abandoned; turning off goes ahead with the
    		// values left at 0.
    		if (on) {
    			mButtonwaveformstart.setChecked(false);
    			return;
    		}
    	}

		// Clears this handler's own pending start and stop messages so each call leaves at most
		// one queued.
		m_waveform_OnOffTimeoutHandler.removeMessages(WAVEFORM_START_MESSAGE);
		m_waveform_OnOffTimeoutHandler.removeMessages(WAVEFORM_STOP_MESSAGE);
		if (on) 
		{
			m_waveform_OnOffTimeoutHandler.sendMessageDelayed(m_waveform_OnOffTimeoutHandler.obtainMessage(WAVEFORM_START_MESSAGE), onTime*1000);
			// Channel, gain and bond_low_high go to SkyWifiTest in a single call; no separate
			// parameter calls are made on this path.
			mSkyWifiTest.turnOn_waveform_tx(channel, power, bond_low_high);
		} else 
		{
			m_waveform_OnOffTimeoutHandler.sendMessageDelayed(m_waveform_OnOffTimeoutHandler.obtainMessage(WAVEFORM_STOP_MESSAGE), offTime*1000);
			mSkyWifiTest.turnOff_waveform_tx();
		}
    }
    
    /**
     * Maps a 20 MHz channel label to its channel number by exact, case-sensitive comparison of the
     * whole string, parenthesised part included. Example: "RF_CHAN_149(5745)" returns 149. Any
     * label not listed, including a 40 or 80 MHz label, returns 0.
     */
    private int set_5g_channel(String str_chan){
    	int channel = 0;

    	if(str_chan.equals("RF_CHAN_240(4920)"))
    	{
    		channel = 240; 	
    	}else if(str_chan.equals("RF_CHAN_244(4940)"))
    	{
    		channel = 244; 	
    	}else if(str_chan.equals("RF_CHAN_248(4960)"))
    	{
    		channel = 248; 	
    	}else if(str_chan.equals("RF_CHAN_252(4980)"))
    	{
    		channel = 252; 	
    	}else if(str_chan.equals("RF_CHAN_208(5040)"))
    	{
    		channel = 208; 	
    	}else if(str_chan.equals("RF_CHAN_212(5060)"))
    	{
    		channel = 212; 	
    	}else if(str_chan.equals("RF_CHAN_216(5080)"))
    	{
    		channel = 216; 	
    	}else if(str_chan.equals("RF_CHAN_36(5180)"))
    	{
    		channel = 36; 	
    	}else if(str_chan.equals("RF_CHAN_40(5200)"))
    	{
    		channel = 40; 	
    	}else if(str_chan.equals("RF_CHAN_44(5220)"))
    	{
    		channel = 44; 	
    	}else if(str_chan.equals("RF_CHAN_48(5240)"))
    	{
    		channel = 48; 	
    	}else if(str_chan.equals("RF_CHAN_52(5260)"))
    	{
    		channel = 52; 	
    	}else if(str_chan.equals("RF_CHAN_56(5280)"))
    	{
    		channel = 56; 	
    	}else if(str_chan.equals("RF_CHAN_60(5300)"))
    	{
    		channel = 60; 	
    	}else if(str_chan.equals("RF_CHAN_64(5320)"))
    	{
    		channel = 64; 	
    	}else if(str_chan.equals("RF_CHAN_100(5500)"))
    	{
    		channel = 100; 	
    	}else if(str_chan.equals("RF_CHAN_104(5520)"))
    	{
    		channel = 104; 	
    	}else if(str_chan.equals("RF_CHAN_108(5540)"))
    	{
    		channel = 108; 	
    	}else if(str_chan.equals("RF_CHAN_112(5560)"))
    	{
    		channel = 112; 	
    	}else if(str_chan.equals("RF_CHAN_116(5580)"))
    	{
    		channel = 116; 	
    	}else if(str_chan.equals("RF_CHAN_120(5600)"))
    	{
    		channel = 120; 	
    	}else if(str_chan.equals("RF_CHAN_124(5620)"))
    	{
    		channel = 124; 	
    	}else if(str_chan.equals("RF_CHAN_128(5640)"))
    	{
    		channel = 128; 	
    	}else if(str_chan.equals("RF_CHAN_132(5660)"))
    	{
    		channel = 132; 	
    	}else if(str_chan.equals("RF_CHAN_136(5680)"))
    	{
    		channel = 136; 	
    	}else if(str_chan.equals("RF_CHAN_140(5700)"))
    	{
    		channel = 140; 	
    	}else if(str_chan.equals("RF_CHAN_149(5745)"))
    	{
    		channel = 149; 	
    	}else if(str_chan.equals("RF_CHAN_153(5765)"))
    	{
    		channel = 153; 	
    	}else if(str_chan.equals("RF_CHAN_157(5785)"))
    	{
    		channel = 157; 	
    	}else if(str_chan.equals("RF_CHAN_161(5805)"))
    	{
    		channel = 161; 	
    	}else if(str_chan.equals("RF_CHAN_165(5825)"))
    	{
    		channel = 165; 	
    	}
    	
		return channel;
    }
    
    /**
     * Maps 40 MHz channel labels, which carry the "RF_CHAN_40MHz_" prefix, to channel numbers.
     * Example: "RF_CHAN_40MHz_38(5190)" returns 38. A 20 MHz label such as "RF_CHAN_36(5180)"
     * returns 0.
     */
    private int set_5g_channel_40mhz(String str_chan){
    	int channel = 0;

    	if(str_chan.equals("RF_CHAN_40MHz_242(4930)"))
    	{
    		channel = 242; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_246(4950)"))
    	{
    		channel = 246; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_250(4970)"))
    	{
    		channel = 250; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_210(5050)"))
    	{
    		channel = 210; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_214(5070)"))
    	{
    		channel = 214; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_38(5190)"))
    	{
    		channel = 38; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_42(5210)"))
    	{
    		channel = 42; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_46(5230)"))
    	{
    		channel = 46; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_50(5250)"))
    	{
    		channel = 50; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_54(5270)"))
    	{
    		channel = 54; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_58(5290)"))
    	{
    		channel = 58; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_62(5310)"))
    	{
    		channel = 62; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_102(5510)"))
    	{
    		channel = 102; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_106(5530)"))
    	{
    		channel = 106; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_110(5550)"))
    	{
    		channel = 110; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_114(5570)"))
    	{
    		channel = 114; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_118(5590)"))
    	{
    		channel = 118; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_122(5610)"))
    	{
    		channel = 122; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_126(5630)"))
    	{
    		channel = 126; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_130(5650)"))
    	{
    		channel = 130; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_134(5670)"))
    	{
    		channel = 134; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_138(5690)"))
    	{
    		channel = 138; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_151(5755)"))
    	{
    		channel = 151; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_155(5775)"))
    	{
    		channel = 155; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_159(5795)"))
    	{
    		channel = 159; 	
    	}else if(str_chan.equals("RF_CHAN_40MHz_163(5815)"))
    	{
    		channel = 163; 	
    	}
    	
		return channel;
    }
    
    /**
     * Maps 80 MHz channel labels to channel numbers. Some numbers, such as 42 and 46, also appear
     * in the 40 MHz table, but only labels with the "RF_CHAN_80MHz_" prefix match here; anything
     * else returns 0.
     */
    private int set_5g_channel_80mhz(String str_chan){
    	int channel = 0;

    	if(str_chan.equals("RF_CHAN_80MHz_246(4950)"))
    	{
    		channel = 246; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_42(5210)"))
    	{
    		channel = 42; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_46(5230)"))
    	{
    		channel = 46; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_50(5250)"))
    	{
    		channel = 50; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_54(5270)"))
    	{
    		channel = 54; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_58(5290)"))
    	{
    		channel = 58; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_106(5530)"))
    	{
    		channel = 106; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_110(5550)"))
    	{
    		channel = 110; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_114(5570)"))
    	{
    		channel = 114; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_118(5590)"))
    	{
    		channel = 118; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_122(5610)"))
    	{
    		channel = 122; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_126(5630)"))
    	{
    		channel = 126; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_130(5650)"))
    	{
    		channel = 130; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_134(5670)"))
    	{
    		channel = 134; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_155(5775)"))
    	{
    		channel = 155; 	
    	}else if(str_chan.equals("RF_CHAN_80MHz_159(5795)"))
    	{
    		channel = 159; 	
    	}
    	
		return channel;
    }
    
    /**
     * Turns a 20 MHz rate label into the rate code passed to turnOnTx. Codes run upward within
     * each group: the 11a/g labels give 7 to 14, MCS 23 to 38, and VHT 63 to 80. Example: "MCS0
     * 6.5 Mbps" returns 23. An unlisted label returns 0.
     */
    private int set_data_rate_5g(String str_rate){
    	int rate = 0;

    	// 20Mhz
    	if(str_rate.equals("11a/g 6 Mbps")){
    		rate = 7;
    	}else if(str_rate.equals("11a/g 9 Mbps")){
    		rate = 8;
    	}else if(str_rate.equals("11a/g 12 Mbps")){
    		rate = 9;
    	}else if(str_rate.equals("11a/g 18 Mbps")){
    		rate = 10;
    	}else if(str_rate.equals("11a/g 24 Mbps")){
    		rate = 11;
    	}else if(str_rate.equals("11a/g 36 Mbps")){
    		rate = 12;
    	}else if(str_rate.equals("11a/g 48 Mbps")){
    		rate = 13;
    	}else if(str_rate.equals("11a/g 54 Mbps")){
    		rate = 14;
    	}else if(str_rate.equals("MCS0 6.5 Mbps")){
    		rate = 23;
    	}else if(str_rate.equals("MCS1 13 Mbps")){
    		rate = 24;
    	}else if(str_rate.equals("MCS2 19.5 Mbps")){
    		rate = 25;
    	}else if(str_rate.equals("MCS3 26 Mbps")){
    		rate = 26;
    	}else if(str_rate.equals("MCS4 39 Mbps")){
    		rate = 27;
    	}else if(str_rate.equals("MCS5 52 Mbps")){
    		rate = 28;
    	}else if(str_rate.equals("MCS6 58.5 Mbps")){
    		rate = 29;
    	}else if(str_rate.equals("MCS7 65 Mbps")){
    		rate = 30;
    	}else if(str_rate.equals("MCS0 MM SG 7.2 Mbps")){
    		rate = 31;
    	}else if(str_rate.equals("MCS1 MM SG 14.4 Mbps")){
    		rate = 32;
    	}else if(str_rate.equals("MCS2 MM SG 21.7 Mbps")){
    		rate = 33;
    	}else if(str_rate.equals("MCS3 MM SG 28.9 Mbps")){
    		rate = 34;
    	}else if(str_rate.equals("MCS4 MM SG 43.3 Mbps")){
    		rate = 35;
    	}else if(str_rate.equals("MCS5 MM SG 57.8 Mbps")){
    		rate = 36;
    	}else if(str_rate.equals("MCS6 MM SG 65 Mbps")){
    		rate = 37;
    	}else if(str_rate.equals("MCS7 MM SG 72.2 Mbps")){
    		rate = 38;
    	}else if(str_rate.equals("VHT MCS0 6.5 Mbps")){
    		rate = 63;
    	}else if(str_rate.equals("VHT MCS1 13 Mbps")){
    		rate = 64;
    	}else if(str_rate.equals("VHT MCS2 19.5 Mbps")){
    		rate = 65;
    	}else if(str_rate.equals("VHT MCS3 26 Mbps")){
    		rate = 66;
    	}else if(str_rate.equals("VHT MCS4 39 Mbps")){
    		rate = 67;
    	}else if(str_rate.equals("VHT MCS5 52 Mbps")){
    		rate = 68;
    	}else if(str_rate.equals("VHT MCS6 58.5 Mbps")){
    		rate = 69;
    	}else if(str_rate.equals("VHT MCS7 65 Mbps")){
    		rate = 70;
    	}else if(str_rate.equals("VHT MCS8 78 Mbps")){
    		rate = 71;
    	}else if(str_rate.equals("VHT MCS0 SG 7.2 Mbps")){
    		rate = 72;
    	}else if(str_rate.equals("VHT MCS1 SG 14.4 Mbps")){
    		rate = 73;
    	}else if(str_rate.equals("VHT MCS2 SG 21.6 Mbps")){
    		rate = 74;
    	}else if(str_rate.equals("VHT MCS3 SG 28.8 Mbps")){
    		rate = 75;
    	}else if(str_rate.equals("VHT MCS4 SG 43.3 Mbps")){
    		rate = 76;
    	}else if(str_rate.equals("VHT MCS5 SG 57.7 Mbps")){
    		rate = 77;
    	}else if(str_rate.equals("VHT MCS6 SG 65 Mbps")){
    		rate = 78;
    	}else if(str_rate.equals("VHT MCS7 SG 72.2 Mbps")){
    		rate = 79;
    	}else if(str_rate.equals("VHT MCS8 SG 86.6 Mbps")){
    		rate = 80;
    	}
    
    	
		return rate;
    }
    
    /**
     * Turns a 40 MHz rate label into its code: 11a/g Dup labels give 15 to 22, MCS 39 to 54 and
     * VHT 81 to 100. Example: "11a/g Dup 6 Mbps" returns 15. Labels must include the "(40MHz)"
     * suffix where shown, or the result is 0.
     */
    private int set_data_rate_5g_40mhz(String str_rate){ // 40Mhz
    	int rate = 0;

    	if(str_rate.equals("11a/g Dup 6 Mbps")){
    		rate = 15;
    	}else if(str_rate.equals("11a/g Dup 9 Mbps")){
    		rate = 16;
    	}else if(str_rate.equals("11a/g Dup 12 Mbps")){
    		rate = 17;
    	}else if(str_rate.equals("11a/g Dup 18 Mbps")){
    		rate = 18;
    	}else if(str_rate.equals("11a/g Dup 24 Mbps")){
    		rate = 19;
    	}else if(str_rate.equals("11a/g Dup 36 Mbps")){
    		rate = 20;
    	}else if(str_rate.equals("11a/g Dup 48 Mbps")){
    		rate = 21;
    	}else if(str_rate.equals("11a/g Dup 54 Mbps")){
    		rate = 22;
    	}else if(str_rate.equals("MCS0 13.5 Mbps (40MHz)")){
    		rate = 39;
    	}else if(str_rate.equals("MCS1 27 Mbps (40MHz)")){
    		rate = 40;
    	}else if(str_rate.equals("MCS2 40.5 Mbps (40MHz)")){
    		rate = 41;
    	}else if(str_rate.equals("MCS3 54 Mbps (40MHz)")){
    		rate = 42;
    	}else if(str_rate.equals("MCS4 81 Mbps (40MHz)")){
    		rate = 43;
    	}else if(str_rate.equals("MCS5 108 Mbps (40MHz)")){
    		rate = 44;
    	}else if(str_rate.equals("MCS6 121.5 Mbps (40MHz)")){
    		rate = 45;
    	}else if(str_rate.equals("MCS7 135 Mbps (40MHz)")){
    		rate = 46;
    	}else if(str_rate.equals("MCS0 MM SG 15 Mbps (40MHz)")){
    		rate = 47;
    	}else if(str_rate.equals("MCS1 MM SG 30 Mbps (40MHz)")){
    		rate = 48;
    	}else if(str_rate.equals("MCS2 MM SG 45 Mbps (40MHz)")){
    		rate = 49;
    	}else if(str_rate.equals("MCS3 MM SG 60 Mbps (40MHz)")){
    		rate = 50;
    	}else if(str_rate.equals("MCS4 MM SG 90 Mbps (40MHz)")){
    		rate = 51;
    	}else if(str_rate.equals("MCS5 MM SG 120 Mbps (40MHz)")){
    		rate = 52;
    	}else if(str_rate.equals("MCS6 MM SG 135 Mbps (40MHz)")){
    		rate = 53;
    	}else if(str_rate.equals("MCS7 MM SG 150 Mbps (40MHz)")){
    		rate = 54;
    	}else if(str_rate.equals("VHT MCS0 13.5 Mbps (40MHz)")){
    		rate = 81;
    	}else if(str_rate.equals("VHT MCS1 27 Mbps (40MHz)")){
    		rate = 82;
    	}else if(str_rate.equals("VHT MCS2 40.5 Mbps (40MHz)")){
    		rate = 83;
    	}else if(str_rate.equals("VHT MCS3 54 Mbps (40MHz)")){
    		rate = 84;
    	}else if(str_rate.equals("VHT MCS4 81 Mbps (40MHz)")){
    		rate = 85;
    	}else if(str_rate.equals("VHT MCS5 108 Mbps (40MHz)")){
    		rate = 86;
    	}else if(str_rate.equals("VHT MCS6 121.5 Mbps (40MHz)")){
    		rate = 87;
    	}else if(str_rate.equals("VHT MCS7 135 Mbps (40MHz)")){
    		rate = 88;
    	}else if(str_rate.equals("VHT MCS8 162 Mbps (40MHz)")){
    		rate = 89;
    	}else if(str_rate.equals("VHT MCS9 180 Mbps (40MHz)")){
    		rate = 90;
    	}else if(str_rate.equals("VHT MCS0 SG 15 Mbps (40MHz)")){
    		rate = 91;
    	}else if(str_rate.equals("VHT MCS1 SG 30 Mbps (40MHz)")){
    		rate = 92;
    	}else if(str_rate.equals("VHT MCS2 SG 45 Mbps (40MHz)")){
    		rate = 93;
    	}else if(str_rate.equals("VHT MCS3 SG 60 Mbps (40MHz)")){
    		rate = 94;
    	}else if(str_rate.equals("VHT MCS4 SG 90 Mbps (40MHz)")){
    		rate = 95;
    	}else if(str_rate.equals("VHT MCS5 SG 120 Mbps (40MHz)")){
    		rate = 96;
    	}else if(str_rate.equals("VHT MCS6 SG 135 Mbps (40MHz)")){
    		rate = 97;
    	}else if(str_rate.equals("VHT MCS7 SG 150 Mbps (40MHz)")){
    		rate = 98;
    	}else if(str_rate.equals("VHT MCS8 SG 180 Mbps (40MHz)")){
    		rate = 99;
    	}else if(str_rate.equals("VHT MCS9 SG 200 Mbps (40MHz)")){
    		rate = 100;
    	}
    	
    	
		return rate;
    }
    
    /**
     * Turns an 80 MHz VHT rate label into a code from 101 to 120, with the short-guard-interval
     * labels following the plain ones. Example: "VHT MCS9 SG 433.3 Mbps (80MHz)" returns 120. Any
     * other label returns 0.
     */
    private int set_data_rate_5g_80mhz(String str_rate){ // 80Mhz
    	int rate = 0;

    	if(str_rate.equals("VHT MCS0 29.3 Mbps (80MHz)")){
    		rate = 101;
    	}else if(str_rate.equals("VHT MCS1 58.5 Mbps (80MHz)")){
    		rate = 102;
    	}else if(str_rate.equals("VHT MCS2 87.8 Mbps (80MHz)")){
    		rate = 103;
    	}else if(str_rate.equals("VHT MCS3 117 Mbps (80MHz)")){
    		rate = 104;
    	}else if(str_rate.equals("VHT MCS4 175.5 Mbps (80MHz)")){
    		rate = 105;
    	}else if(str_rate.equals("VHT MCS5 234 Mbps (80MHz)")){
    		rate = 106;
    	}else if(str_rate.equals("VHT MCS6 263.3 Mbps (80MHz)")){
    		rate = 107;
    	}else if(str_rate.equals("VHT MCS7 292.5 Mbps (80MHz)")){
    		rate = 108;
    	}else if(str_rate.equals("VHT MCS8 351 Mbps (80MHz)")){
    		rate = 109;
    	}else if(str_rate.equals("VHT MCS9 390 Mbps (80MHz)")){
    		rate = 110;
    	}else if(str_rate.equals("VHT MCS0 SG 32.5 Mbps (80MHz)")){
    		rate = 111;
    	}else if(str_rate.equals("VHT MCS1 SG 65 Mbps (80MHz)")){
    		rate = 112;
    	}else if(str_rate.equals("VHT MCS2 SG 97.5 Mbps (80MHz)")){
    		rate = 113;
    	}else if(str_rate.equals("VHT MCS3 SG 130 Mbps (80MHz)")){
    		rate = 114;
    	}else if(str_rate.equals("VHT MCS4 SG 195 Mbps (80MHz)")){
    		rate = 115;
    	}else if(str_rate.equals("VHT MCS5 SG 260 Mbps (80MHz)")){
    		rate = 116;
    	}else if(str_rate.equals("VHT MCS6 SG 292.5 Mbps (80MHz)")){
    		rate = 117;
    	}else if(str_rate.equals("VHT MCS7 SG 325 Mbps (80MHz)")){
    		rate = 118;
    	}else if(str_rate.equals("VHT MCS8 SG 390 Mbps (80MHz)")){
    		rate = 119;
    	}else if(str_rate.equals("VHT MCS9 SG 433.3 Mbps (80MHz)")){
    		rate = 120;
    	}
    	
    	
		return rate;
    }
}
