/*
 * Runs a 2.4 GHz Wi-Fi receive test screen on top of a SkyWifiTest instance. Picking a bandwidth
 * radio button reloads the channel spinner with the matching string array. The RSSI and packet
 * buttons turn the checked button into a bonding code (0, 1 or 7) and the spinner label into a
 * channel number, pass both to Rx_parameter, and show what the object reports. The receiver is
 * switched by the buttons: reading RSSI turns it on, reading packets turns it off, and resetting
 * turns it on again; finalizeWIFI is called when the activity is destroyed.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.wifi.SkyWifiTest;

public class WIFI_2G_rx_testActivity extends Activity implements View.OnClickListener{
	
	private boolean isChecked = false;
	
	// WIFI Class
 	private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
 	
	// WIFI bandwidth
	private RadioGroup mRg_bandwidth;
	/**
	 * These buttons are read only for their label text, which is copied into str_bandwidth.
	 */
	private RadioButton mRb_20mhz;
	private RadioButton mRb_40mhz;
	private RadioButton mRb_80mhz;
	
	/**
	 * Its entries are replaced by SetSpinner_channel whenever the bandwidth changes, and the
	 * selected label is parsed by one of the set_2g_channel methods.
	 */
	private Spinner mSpinner_chan;
	
	// String
	private String str_bandwidth;
	/**
	 * Holds the last channel label read by wifi_get_rssi or wifi_get_packet.
	 */
	private String str_chan;
	
	// RSSI 
	private TextView text_wifitest_rssi;
	private Button mButton_get_rssi;
	
	/**
	 * Filled by wifi_get_packet and set back to 0 by wifi_reset_packet.
	 */
	private TextView text_wifitest_total_packets;
	private TextView text_wifitest_mac_packets;	
	private TextView text_wifitest_mac_error_packets;
	private Button mButton_get_packet;
	private Button mButton_reset_packet;
	
 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_2g_rx_test);
        
        // bandwidth
        mRg_bandwidth = (RadioGroup) findViewById(R.id.radiogroup_bandwidth);
    	mRb_20mhz = (RadioButton) findViewById(R.id.radio_bandwidth_20MHz);
    	mRb_40mhz = (RadioButton) findViewById(R.id.radio_bandwidth_40MHz);
    	mRb_80mhz = (RadioButton) findViewById(R.id.radio_bandwidth_80MHz);
    	
   	   	// Stays empty if the layout checks no button, because getCheckedRadioButtonId then matches
   	   	// none of the three ids.
   	   	str_bandwidth = "";
   	 	if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz) {
    	 	str_bandwidth = mRb_20mhz.getText().toString();
    	}
   	    if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz) {
    		str_bandwidth = mRb_40mhz.getText().toString();
        }
    	if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz) {
    		str_bandwidth = mRb_80mhz.getText().toString();
        }
    	mSpinner_chan = (Spinner) findViewById(R.id.spinner_channel);	
   	 	// The listener is attached after the initial state is read, so the starting check does not
   	 	// reload the spinner; it keeps the layout's entries until the user picks a bandwidth.
   	 	mRg_bandwidth.setOnCheckedChangeListener(mBandwidth);
    	
   	    // get RSSI   	   
    	text_wifitest_rssi = (TextView) findViewById(R.id.text_wifitest_rssi);	    	
    	mButton_get_rssi = (Button) findViewById(R.id.button_get_rssi);
    	mButton_get_rssi.setOnClickListener(this);
    	
        // get packet counts 
    	text_wifitest_total_packets = (TextView) findViewById(R.id.text_wifitest_total_packets);	
    	text_wifitest_mac_packets = (TextView) findViewById(R.id.text_wifitest_mac_packets);
    	text_wifitest_mac_error_packets = (TextView) findViewById(R.id.text_wifitest_mac_error_packets);
    	
    	mButton_get_packet = (Button) findViewById(R.id.button_get_packet);
    	mButton_get_packet.setOnClickListener(this);
    	mButton_reset_packet = (Button) findViewById(R.id.button_reset_packet);
    	mButton_reset_packet.setOnClickListener(this);  
    }
    
    @Override
    protected void onPause() {    	
    	super.onPause();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
   
    @Override
	public void onDestroy() {
		super.onDestroy();
        // onPause and onResume add nothing, so the receiver keeps whatever on/off state the
        // buttons left until this call.
        mSkyWifiTest.finalizeWIFI();
	}
    
	/**
	 * Reads the current bandwidth and channel, turns the receiver on, tunes it, and shows the RSSI
	 * that SkyWifiTest returns.
	 */
	void wifi_get_rssi() {
		int channel = 0; // 0 ~ 14
		// Only 0, 1 and 7 are ever passed; 0 is also the default when no button is checked.
		int bond_low_high = 0; // bonding 0: 20MHz, bonding 1: 40MHz, bonding 7: 80MHz
		
		// If the spinner has nothing selected, getSelectedItem gives null and toString throws; the
		// catch swallows this, so any values set before the failure are kept and the rest stay 0.
		try {
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz) {
				str_bandwidth = mRb_20mhz.getText().toString();
				bond_low_high = 0;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_2g_channel(str_chan);
			} else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz) {
				str_bandwidth = mRb_40mhz.getText().toString();
				bond_low_high = 1;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_2g_channel_40mhz(str_chan);
			} else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz) {
				str_bandwidth = mRb_80mhz.getText().toString();
				bond_low_high = 7;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_2g_channel_80mhz(str_chan);
			}
		} catch (Exception e) {}
			
		// Example: 40 MHz with "RF_CHAN_40MHz_6(2437)" selected calls Rx_parameter(1, 6) before
		// get_RSSI.
		mSkyWifiTest.turnOnRx();		
		mSkyWifiTest.Rx_parameter(bond_low_high, channel);		
		int rssi = mSkyWifiTest.get_RSSI();
			
		text_wifitest_rssi.setText("" + rssi);		
	}
	
	/**
	 * Uses the same bandwidth and channel mapping as wifi_get_rssi but never calls turnOnRx
	 * itself.
	 */
	void wifi_get_packet() {
		int channel = 0; // 0 ~ 14
		int bond_low_high = 0; // bonding 0: 20MHz, bonding 1: 40MHz, bonding 7: 80MHz
		
		try {
				if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz) {
					str_bandwidth = mRb_20mhz.getText().toString();
					bond_low_high = 0;
					str_chan = mSpinner_chan.getSelectedItem().toString();
					channel = set_2g_channel(str_chan);
				} else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz) {
					str_bandwidth = mRb_40mhz.getText().toString();
					bond_low_high = 1;
					str_chan = mSpinner_chan.getSelectedItem().toString();
					channel = set_2g_channel_40mhz(str_chan);
				} else if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz) {
					str_bandwidth = mRb_80mhz.getText().toString();
					bond_low_high = 7;
					str_chan = mSpinner_chan.getSelectedItem().toString();
					channel = set_2g_channel_80mhz(str_chan);
				}
			} catch (Exception e) {}
		
		mSkyWifiTest.Rx_parameter(bond_low_high, channel);		
		
		int total_packets = mSkyWifiTest.get_total_packets();
		int mac_packets = mSkyWifiTest.get_mac_packets();
		int error_packets = mSkyWifiTest.get_error_packets();
		
		text_wifitest_total_packets.setText("" + total_packets);
		text_wifitest_mac_packets.setText("" + mac_packets);
		text_wifitest_mac_error_packets.setText("" + error_packets);
		
		// The receiver is switched off only after all three counters are read and shown, so the
		// next RSSI read or reset is what turns it back on.
		mSkyWifiTest.turnOffRx();	
	}

	
	/**
	 * Zeroes only the on-screen counts; it clears nothing on the SkyWifiTest object, and it turns
	 * the receiver on again.
	 */
	void wifi_reset_packet() {		
		int total_packets = 0;
		int mac_packets = 0;
		int error_packets = 0;
		
		text_wifitest_total_packets.setText("" + total_packets);
		text_wifitest_mac_packets.setText("" + mac_packets);
		text_wifitest_mac_error_packets.setText("" + error_packets);		
		mSkyWifiTest.turnOnRx();	
	}
	
	@Override
	public void onClick(View v) {

        // The three button ids are distinct, so at most one branch runs per click.
        if(v.getId() == R.id.button_get_rssi) {  
        	wifi_get_rssi();  	
        }	
        if(v.getId() == R.id.button_get_packet) {
        	wifi_get_packet();  	
        }	
        if(v.getId() == R.id.button_reset_packet) {
        	wifi_reset_packet();  	
        }	        	
    }
	
	/**
	 * Created as a field initializer, before onCreate runs, and registered on the group in
	 * onCreate.
	 */
	private RadioGroup.OnCheckedChangeListener mBandwidth = new RadioGroup.OnCheckedChangeListener() {
   		@Override
   		public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores any other group that might share this listener; ids that match no case leave the
        // spinner unchanged.
        if (group.getId() == R.id.radiogroup_bandwidth) {
            		switch(checkedId) {
            		case R.id.radio_bandwidth_20MHz:      				
            			SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g);
            			break;        				
            		case R.id.radio_bandwidth_40MHz:
            			SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g_40mhz);
            			break;
    	        	case R.id.radio_bandwidth_80MHz:
    	        		SetSpinner_channel(R.array.str_wifitest_rf_channel_array_2g_80mhz);
    	        		break;
            		}	
        }
   		}
	};	 

	/**
	 * Builds an adapter from the given string-array resource and installs it, replacing the
	 * previous entry list and its selection.
	 */
	private void SetSpinner_channel(int itemNum) {
		ArrayAdapter<CharSequence> adapter_chan = ArrayAdapter.createFromResource(this, itemNum, android.R.layout.simple_spinner_item);
		adapter_chan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_chan.setAdapter(adapter_chan);
	}
	
	/**
	 * Maps a 20 MHz label to channel 1 to 14 by exact string match, e.g. "RF_CHAN_6(2437)" gives
	 * 6; any other text returns 0.
	 */
	private int set_2g_channel(String str_chan) {
		int channel = 0;
		
		if (str_chan.equals("RF_CHAN_1(2412)")) {
			channel = 1;
		} else if (str_chan.equals("RF_CHAN_2(2417)")) {
      		channel = 2;
        } else if (str_chan.equals("RF_CHAN_3(2422)")) {
      		channel = 3;
        } else if (str_chan.equals("RF_CHAN_4(2427)")) {
        	channel = 4;
        } else if (str_chan.equals("RF_CHAN_5(2432)")) {
      		channel = 5;
        } else if (str_chan.equals("RF_CHAN_6(2437)")) {
        	channel = 6;
    	} else if (str_chan.equals("RF_CHAN_7(2442)")) {
    		channel = 7;
    	} else if (str_chan.equals("RF_CHAN_8(2447)")) {
      		channel = 8;
    	} else if (str_chan.equals("RF_CHAN_9(2452)")) {
      		channel = 9;
    	} else if (str_chan.equals("RF_CHAN_10(2457)")) {
      		channel = 10;
    	} else if (str_chan.equals("RF_CHAN_11(2462)")) {
    		channel = 11;
    	} else if (str_chan.equals("RF_CHAN_12(2467)")) {
      		channel = 12;
    	} else if (str_chan.equals("RF_CHAN_13(2472)")) {
      		channel = 13;
    	} else if (str_chan.equals("RF_CHAN_14(2484)")) {
      		channel = 14;
    	}
    	
		return channel;
	}
	
	/**
	 * Accepts only the channels 3 to 11 labels with the 40MHz prefix; a label from the 20 MHz
	 * list, such as "RF_CHAN_6(2437)", does not match and returns 0.
	 */
	private int set_2g_channel_40mhz(String str_chan) {
		int channel = 0;
		
		if (str_chan.equals("RF_CHAN_40MHz_3(2422)")) {
			channel = 3;
		} else if (str_chan.equals("RF_CHAN_40MHz_4(2427)")) {
      		channel = 4;
        } else if (str_chan.equals("RF_CHAN_40MHz_5(2432)")) {
      		channel = 5;
        } else if (str_chan.equals("RF_CHAN_40MHz_6(2437)")) {
      		channel = 6;
        } else if (str_chan.equals("RF_CHAN_40MHz_7(2442)")) {
        	channel = 7;
        } else if (str_chan.equals("RF_CHAN_40MHz_8(2447)")) {
        	channel = 8;
    	} else if (str_chan.equals("RF_CHAN_40MHz_9(2452)")) {
    		channel = 9;
    	} else if (str_chan.equals("RF_CHAN_40MHz_10(2457)")) {
      		channel = 10;
    	} else if (str_chan.equals("RF_CHAN_40MHz_11(2462)")) {
    		channel = 11;
    	} 
    	
		return channel;
	}
	
	/**
	 * Recognizes only the channel 7 label; every other string returns 0.
	 */
	private int set_2g_channel_80mhz(String str_chan) {
		int channel = 0;
		
		if (str_chan.equals("RF_CHAN_80MHz_7(2442)")) {
      		channel = 7;
    	} 
    	
		return channel;
	}
}
