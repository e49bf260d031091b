/*
 * Runs a receive test on the 5 GHz Wi-Fi radio. The operator picks a channel bandwidth with radio
 * buttons and a channel from a spinner whose list follows that bandwidth, then reads RSSI or
 * packet counters from a SkyWifiTest held for the activity's life. Each read recomputes a
 * bandwidth code (0, 1 or 7) and a numeric channel from the spinner label, and passes both to
 * Rx_parameter before querying. The RSSI and reset buttons switch the receiver on and a packet
 * read switches it off. Packet counts therefore cover the time since the last reset or RSSI read.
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

public class WIFI_5G_rx_testActivity extends Activity implements View.OnClickListener {
    	//WIFI_5G_rx_test layout
	private RadioGroup mRg_bandwidth;
	private RadioButton mRb_20mhz;
	private RadioButton mRb_40mhz;
	private RadioButton mRb_80mhz;
    /**
     * Holds the labels installed by SetSpinner_channel; the set_5g_channel* mappers recognize only
     * those exact strings.
     */
    private Spinner mSpinner_chan;
    private TextView text_wifitest_rssi;
    private Button mButton_get_rssi;
    private TextView text_wifitest_total_packets;
    private TextView text_wifitest_mac_packets;
    private TextView text_wifitest_mac_error_packets;
    private Button mButton_get_packet;
    private Button mButton_reset_packet;
	
	/**
	 * Text of the checked bandwidth button, set in onCreate and again on each read when a button
	 * is checked.
	 */
	private String str_bandwidth;
	private String str_chan;
	
	private boolean isChecked = false;
	
	/**
	 * One test object per activity, created with the instance and finalized in onDestroy; every Rx
	 * call in this class goes through it.
	 */
	private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
	
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_5g_rx_test);

        mRg_bandwidth = (RadioGroup) findViewById(R.id.radiogroup_bandwidth);
		mRb_20mhz = (RadioButton) findViewById(R.id.radio_bandwidth_20MHz);
		mRb_40mhz = (RadioButton) findViewById(R.id.radio_bandwidth_40MHz);
		mRb_80mhz = (RadioButton) findViewById(R.id.radio_bandwidth_80MHz);

		// Captures the bandwidth the layout checks before any listener exists; if no button is
		// checked it stays empty.
		str_bandwidth = "";
		if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz)
			str_bandwidth = mRb_20mhz.getText().toString();
		if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz)
			str_bandwidth = mRb_40mhz.getText().toString();
		if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz)
			str_bandwidth = mRb_80mhz.getText().toString();
		
		mSpinner_chan = (Spinner) findViewById(R.id.spinner_channel);
		// The listener is attached after the initial read, so it fires only on later changes. This
		// class loads a channel array into the spinner only from that listener.
		mRg_bandwidth.setOnCheckedChangeListener(mBandwidth);
		
		text_wifitest_rssi = (TextView) findViewById(R.id.text_wifitest_rssi);
		mButton_get_rssi = (Button) findViewById(R.id.button_get_rssi);
		mButton_get_rssi.setOnClickListener(this);
		
		text_wifitest_total_packets = (TextView) findViewById(R.id.text_wifitest_total_packets);
		text_wifitest_mac_packets = (TextView) findViewById(R.id.text_wifitest_mac_packets);
		text_wifitest_mac_error_packets = (TextView) findViewById(R.id.text_wifitest_mac_error_packets);
		mButton_get_packet = (Button) findViewById(R.id.button_get_packet);
		mButton_get_packet.setOnClickListener(this);
		mButton_reset_packet = (Button) findViewById(R.id.button_reset_packet);
		mButton_reset_packet.setOnClickListener(this);
	}

	protected void onPause() {
    	super.onPause();
	}

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		mSkyWifiTest.finalizeWIFI();
	}
	
	/**
	 * Reads signal strength: derives code and channel from the current selection, turns the
	 * receiver on, applies the parameters, then shows the RSSI as integer text. Example: 40 MHz
	 * with "RF_CHAN_40MHz_38(5190)" selected gives bond_low_high 1 and channel 38.
	 */
	void wifi_get_rssi(){
		int channel = 0;
		int bond_low_high = 0;
		// With no spinner selection, getSelectedItem() returns null and toString() throws. The
		// empty catch swallows it, so the radio is still configured with the code already chosen
		// and channel 0. With no button checked, both stay 0.
		try{
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz){
				str_bandwidth = mRb_20mhz.getText().toString();
				bond_low_high = 0;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel(str_chan);
			} 
			else 
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz){
				str_bandwidth = mRb_40mhz.getText().toString();
				bond_low_high = 1;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_40mhz(str_chan);
			} 
			else 
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz){
				str_bandwidth = mRb_80mhz.getText().toString();
				bond_low_high = 7;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_80mhz(str_chan);
			}
		} catch(Exception e){

		}

		// Rx is turned on before the parameters are applied; wifi_get_packet skips this step and
		// relies on an earlier RSSI read or reset having turned it on.
		mSkyWifiTest.turnOnRx();
		mSkyWifiTest.Rx_parameter(bond_low_high, channel);
		int rssi = mSkyWifiTest.get_RSSI();
		text_wifitest_rssi.setText(""+rssi);
	}

	/**
	 * Reads packet counters using the same code and channel derivation as wifi_get_rssi, shows the
	 * three counts, then turns the receiver off. Rx stays off until the next reset or RSSI read.
	 */
	void wifi_get_packet(){
		int channel = 0;
		int bond_low_high = 0;

		try{
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_20MHz){
				str_bandwidth = mRb_20mhz.getText().toString();
				bond_low_high = 0;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel(str_chan);
			} 
			else 
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_40MHz){
				str_bandwidth = mRb_40mhz.getText().toString();
				bond_low_high = 1;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_40mhz(str_chan);
			} 
			else 
			if (mRg_bandwidth.getCheckedRadioButtonId() == R.id.radio_bandwidth_80MHz){
				str_bandwidth = mRb_80mhz.getText().toString();
				bond_low_high = 7;
				str_chan = mSpinner_chan.getSelectedItem().toString();
				channel = set_5g_channel_80mhz(str_chan);
			}
		} catch(Exception e){

		}

		mSkyWifiTest.Rx_parameter(bond_low_high, channel);
		int total_packets = mSkyWifiTest.get_total_packets();
		int mac_packets = mSkyWifiTest.get_mac_packets();
		int error_packets = mSkyWifiTest.get_error_packets();
		text_wifitest_total_packets.setText(""+total_packets);
		text_wifitest_mac_packets.setText(""+mac_packets);
		text_wifitest_mac_error_packets.setText(""+error_packets);
		mSkyWifiTest.turnOffRx();
	}

	/**
	 * Only zeroes the displayed counts and turns the receiver on; no other call on the test object
	 * is made here.
	 */
	void wifi_reset_packet(){
		int total_packets = 0;
		int mac_packets = 0;
		int error_packets = 0;

		text_wifitest_total_packets.setText(""+total_packets);
		text_wifitest_mac_packets.setText(""+mac_packets);
		text_wifitest_mac_error_packets.setText(""+error_packets);
		mSkyWifiTest.turnOnRx();
	}

	// --------OnClickListener---------------------------------------	
	public void onClick(View v) {
		// Dispatches by view id; the three ids are distinct, so at most one action runs per click.
		if (v.getId() == R.id.button_get_rssi) wifi_get_rssi();
		if (v.getId() == R.id.button_get_packet) wifi_get_packet();
		if (v.getId() == R.id.button_reset_packet) wifi_reset_packet();
	}

//*******************************************************************
//  RadioGroup OnCheckListener
//*******************************************************************    
	private RadioGroup.OnCheckedChangeListener mBandwidth= new RadioGroup.OnCheckedChangeListener(){
		// Replaces the spinner's channel list with the array for the new bandwidth, so the labels
		// carry the prefix (none, 40MHz_ or 80MHz_) that the matching mapper expects. An unknown
		// id leaves the list unchanged.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(group.getId() ==  R.id.radiogroup_bandwidth){
				switch(checkedId){
					case R.id.radio_bandwidth_20MHz:
						SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g);
						break;
					case R.id.radio_bandwidth_40MHz:
						SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g_40mhz);
					break;
					case R.id.radio_bandwidth_80MHz:
						SetSpinner_channel(R.array.str_wifitest_rf_channel_array_5g_80mhz);
					break;
				}
			}
		}
    };
//******************************************************************
//  Spinner -  SetSpinner_channel()
//******************************************************************    
	private void SetSpinner_channel(int itemNum){
		// Builds a fresh adapter from the given string-array resource id and sets it on the
		// spinner, discarding the previous list.
		ArrayAdapter<CharSequence> adapter_chan;
		adapter_chan = ArrayAdapter.createFromResource(this,  itemNum, android.R.layout.simple_spinner_item);
		adapter_chan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner_chan.setAdapter(adapter_chan);	
	}

	/**
	 * Maps a 20 MHz label to its channel by exact string match; the result is the number right
	 * after RF_CHAN_, and the bracketed figure only belongs to the label. Example:
	 * "RF_CHAN_149(5745)" returns 149. Any label not listed, including one from the 40 or 80 MHz
	 * arrays, returns 0. A null label throws, which the callers' catch absorbs.
	 */
	private int set_5g_channel(String str_chan) {
		int channel = 0;
		if (str_chan.equals("RF_CHAN_240(4920)")) channel = 240;
		else if (str_chan.equals("RF_CHAN_244(4940)")) channel = 244;
		else if (str_chan.equals("RF_CHAN_248(4960)")) channel = 248;
		else if (str_chan.equals("RF_CHAN_252(4980)")) channel = 252; 
		else if (str_chan.equals("RF_CHAN_208(5040)")) channel = 208;
		else if (str_chan.equals("RF_CHAN_212(5060)")) channel = 212;
		else if (str_chan.equals("RF_CHAN_216(5080)")) channel = 216;
		else if (str_chan.equals("RF_CHAN_36(5180)")) channel = 36;
		else if (str_chan.equals("RF_CHAN_40(5200)")) channel = 40;
		else if (str_chan.equals("RF_CHAN_44(5220)")) channel = 44;
		else if (str_chan.equals("RF_CHAN_48(5240)")) channel = 48;
		else if (str_chan.equals("RF_CHAN_52(5260)")) channel = 52;
		else if (str_chan.equals("RF_CHAN_56(5280)")) channel = 56;
		else if (str_chan.equals("RF_CHAN_60(5300)")) channel = 60;
		else if (str_chan.equals("RF_CHAN_64(5320)")) channel = 64;
		else if (str_chan.equals("RF_CHAN_100(5500)")) channel = 100;
		else if (str_chan.equals("RF_CHAN_104(5520)")) channel = 104;
		else if (str_chan.equals("RF_CHAN_108(5540)")) channel = 108;
		else if (str_chan.equals("RF_CHAN_112(5560)")) channel = 112;
		else if (str_chan.equals("RF_CHAN_116(5580)")) channel = 116;
		else if (str_chan.equals("RF_CHAN_120(5600)")) channel = 120;
		else if (str_chan.equals("RF_CHAN_124(5620)")) channel = 124;
		else if (str_chan.equals("RF_CHAN_128(5640)")) channel = 128;
		else if (str_chan.equals("RF_CHAN_132(5660)")) channel = 132;
		else if (str_chan.equals("RF_CHAN_136(5680)")) channel = 136;
		else if (str_chan.equals("RF_CHAN_140(5700)")) channel = 140;
		else if (str_chan.equals("RF_CHAN_149(5745)")) channel = 149;
		else if (str_chan.equals("RF_CHAN_153(5765)")) channel = 153;
		else if (str_chan.equals("RF_CHAN_157(5785)")) channel = 157;
		else if (str_chan.equals("RF_CHAN_161(5805)")) channel = 161;
		else if (str_chan.equals("RF_CHAN_165(5825)")) channel = 165;
		return channel;
	}

	/**
	 * Same exact-match lookup for 40 MHz labels, which carry a 40MHz_ prefix:
	 * "RF_CHAN_40MHz_102(5510)" returns 102, and an unmatched label returns 0.
	 */
	private int set_5g_channel_40mhz(String str_chan) {
		int channel = 0;
		if (str_chan.equals("RF_CHAN_40MHz_242(4930)")) channel = 242;
		else if (str_chan.equals("RF_CHAN_40MHz_246(4950)")) channel = 246;
		else if (str_chan.equals("RF_CHAN_40MHz_250(4970)")) channel = 250;
		else if (str_chan.equals("RF_CHAN_40MHz_210(5050)")) channel = 210;
		else if (str_chan.equals("RF_CHAN_40MHz_214(5070)")) channel = 214;
		else if (str_chan.equals("RF_CHAN_40MHz_38(5190)")) channel = 38;
		else if (str_chan.equals("RF_CHAN_40MHz_42(5210)")) channel = 42;
		else if (str_chan.equals("RF_CHAN_40MHz_46(5230)")) channel = 46;
		else if (str_chan.equals("RF_CHAN_40MHz_50(5250)")) channel = 50;
		else if (str_chan.equals("RF_CHAN_40MHz_54(5270)")) channel = 54;
		else if (str_chan.equals("RF_CHAN_40MHz_58(5290)")) channel = 58;
		else if (str_chan.equals("RF_CHAN_40MHz_62(5310)")) channel = 62;
		else if (str_chan.equals("RF_CHAN_40MHz_102(5510)")) channel = 102;
		else if (str_chan.equals("RF_CHAN_40MHz_106(5530)")) channel = 106;
		else if (str_chan.equals("RF_CHAN_40MHz_110(5550)")) channel = 110;
		else if (str_chan.equals("RF_CHAN_40MHz_114(5570)")) channel = 114;
		else if (str_chan.equals("RF_CHAN_40MHz_118(5590)")) channel = 118;
		else if (str_chan.equals("RF_CHAN_40MHz_122(5610)")) channel = 122;
		else if (str_chan.equals("RF_CHAN_40MHz_126(5630)")) channel = 126;
		else if (str_chan.equals("RF_CHAN_40MHz_130(5650)")) channel = 130;
		else if (str_chan.equals("RF_CHAN_40MHz_134(5670)")) channel = 134;
		else if (str_chan.equals("RF_CHAN_40MHz_138(5690)")) channel = 138;
		else if (str_chan.equals("RF_CHAN_40MHz_151(5755)")) channel = 151;
		else if (str_chan.equals("RF_CHAN_40MHz_155(5775)")) channel = 155;
		else if (str_chan.equals("RF_CHAN_40MHz_159(5795)")) channel = 159;
		else if (str_chan.equals("RF_CHAN_40MHz_163(5815)")) channel = 163;
		return channel;
	}

	/**
	 * Same lookup for 80 MHz labels with the 80MHz_ prefix: "RF_CHAN_80MHz_42(5210)" returns 42,
	 * and an unmatched label, including a 20 or 40 MHz one, returns 0.
	 */
	private int set_5g_channel_80mhz(String str_chan) {
		int channel = 0;
		if (str_chan.equals("RF_CHAN_80MHz_246(4950)")) channel = 246;
		else if (str_chan.equals("RF_CHAN_80MHz_42(5210)")) channel = 42;
		else if (str_chan.equals("RF_CHAN_80MHz_46(5230)")) channel = 46;
		else if (str_chan.equals("RF_CHAN_80MHz_50(5250)")) channel = 50;
		else if (str_chan.equals("RF_CHAN_80MHz_54(5270)")) channel = 54;
		else if (str_chan.equals("RF_CHAN_80MHz_58(5290)")) channel = 58;
		else if (str_chan.equals("RF_CHAN_80MHz_106(5530)")) channel = 106;
		else if (str_chan.equals("RF_CHAN_80MHz_110(5550)")) channel = 110;
		else if (str_chan.equals("RF_CHAN_80MHz_114(5570)")) channel = 114;
		else if (str_chan.equals("RF_CHAN_80MHz_118(5590)")) channel = 118;
		else if (str_chan.equals("RF_CHAN_80MHz_122(5610)")) channel = 122;
		else if (str_chan.equals("RF_CHAN_80MHz_126(5630)")) channel = 126;
		else if (str_chan.equals("RF_CHAN_80MHz_130(5650)")) channel = 130;
		else if (str_chan.equals("RF_CHAN_80MHz_134(5670)")) channel = 134;
		else if (str_chan.equals("RF_CHAN_80MHz_155(5775)")) channel = 155;
		else if (str_chan.equals("RF_CHAN_80MHz_159(5795)")) channel = 159;
		return channel;
	}
}
