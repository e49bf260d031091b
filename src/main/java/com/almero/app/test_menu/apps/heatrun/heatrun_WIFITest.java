/*
 * Drives a WiFi transmit heat test through SkyWifiTest in three rounds; each round initializes
 * WiFi, waits 5 s, sets the TX parameters and transmits for 60 s, using rate1, rate2 and rate3 in
 * turn. onCreate starts round one, and MainHandler advances the sequence one message at a time,
 * each message scheduling the next, while text_heat shows the current phase. After the third round
 * WiFi is finalized and the activity finishes with RESULT_OK; any key finishes it with
 * RESULT_CANCELED. onDestroy clears pending messages and calls turnOffTx and finalizeWIFI on every
 * exit path.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.device.wifi.SkyWifiTest;

public class heatrun_WIFITest extends Activity {
	
	private final Handler mHandler = new MainHandler();
	
	/**
	 * Each ON message fires at the end of a 60 s transmit period and stops it; each OFF message
	 * ends a 5 s pause and starts the next round.
	 */
	private static final int MSG_WIFI_ON			= 0;
	private static final int MSG_WIFI_OFF			= 1;
	private static final int MSG_WIFI_ON_2nd		= 2;
	private static final int MSG_WIFI_OFF_2nd		= 3;
	private static final int MSG_WIFI_ON_3nd		= 4;
	private static final int MSG_WIFI_OFF_3nd		= 5;
	private static final int MSG_WIFI_TEST			= 6;
	
	TextView text_heat = null;

	/**
	 * Only the rate changes between rounds; channel, power and both parameter sets are passed
	 * unchanged each time.
	 */
	int rate1 = 3;
	int rate2 = 14;
	int rate3 = 28;
	int channel = 7;
	int power = 17;
	int bond_low_high = 0;
	int frame = 0;
	int payload = 1024;
	int spacing = 200;

	private SkyWifiTest mSkyWifiTest = new SkyWifiTest();
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi4648test);
		
		text_heat = (TextView)findViewById(R.id.WifiTextView01);
		Log.d("Log:","Start WIFITest");
		
		mSkyWifiTest.initWIFI();
		
		// The sleep runs on the main thread, so nothing else on it runs for these 5 s; the same
		// wait repeats at each later round start.
		SystemClock.sleep(5000);
		
		mSkyWifiTest.Tx_parameter_1(bond_low_high);
		mSkyWifiTest.Tx_parameter_2(frame, payload, spacing);
		
		mSkyWifiTest.turnOnTx(channel, power, rate1);
		
		text_heat.setText("\nWiFi 802.11b Tx ON, time is 60s...\n");
		
		// The total until the result is 5 + 60 + 5 + 5 + 60 + 5 + 5 + 60 + 5 + 5 = 215 s.
		mHandler.sendEmptyMessageDelayed(MSG_WIFI_ON, 60000);
	}
	

    public boolean onKeyDown(int keyCode, KeyEvent event) {
             // There is no check on keyCode, so any key cancels the test.
             Uri uri = Uri.parse( "content://WIFITest Cancel!!" );
             Intent i = new Intent(null,uri);
             setResult(RESULT_CANCELED, i);
             finish();
        return true;
    }	
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Removing messages first stops a queued step from re-initializing WiFi or turning TX on
    	// after this cleanup.
    	mHandler.removeCallbacksAndMessages(null);
    	mSkyWifiTest.turnOffTx();
    	mSkyWifiTest.finalizeWIFI();
    }
    
	private class MainHandler extends Handler {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_WIFI_ON:
	        		Log.d("Log:","MSG_WIFI_ON");
	        		mSkyWifiTest.turnOffTx();
	        		mSkyWifiTest.finalizeWIFI();
	        		text_heat.setText("\nWiFi 802.11b Tx OFF\n");

	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_OFF, 5000);
	        		break;
	        		
	        	case MSG_WIFI_OFF:
	        		Log.d("Log:","MSG_WIFI_OFF");
	        		mSkyWifiTest.initWIFI();
	        		SystemClock.sleep(5000);
	        		
	        		mSkyWifiTest.Tx_parameter_1(bond_low_high);
	        		mSkyWifiTest.Tx_parameter_2(frame, payload, spacing);
	        		
	        		mSkyWifiTest.turnOnTx(channel, power, rate2);
	        		
	        		text_heat.setText("\nWiFi 802.11g Tx ON, time is 60s...\n");
	        		
	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_ON_2nd, 60000);
	        		break;
	        	case MSG_WIFI_ON_2nd:
	        		Log.d("Log:","MSG_WIFI_ON_2nd");
	        		mSkyWifiTest.turnOffTx();
	        		mSkyWifiTest.finalizeWIFI();
	        		text_heat.setText("\nWiFi 802.11g Tx OFF\n");

	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_OFF_2nd, 5000);
	        		break;

	        	case MSG_WIFI_OFF_2nd:
	        		Log.d("Log:","MSG_WIFI_OFF_2nd");
	        		mSkyWifiTest.initWIFI();
	        		SystemClock.sleep(5000);
	        		
	        		mSkyWifiTest.Tx_parameter_1(bond_low_high);
	        		mSkyWifiTest.Tx_parameter_2(frame, payload, spacing);
	        		
	        		mSkyWifiTest.turnOnTx(channel, power, rate3);
	        		
	        		text_heat.setText("\nWiFi 802.11n Tx ON, time is 60s...\n");
	        		
	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_ON_3nd, 60000);
	        		break;
	        	case MSG_WIFI_ON_3nd:
	        		Log.d("Log:","MSG_WIFI_ON_3nd");
	        		// Unlike the first two rounds, finalizeWIFI waits for MSG_WIFI_OFF_3nd, 5 s
	        		// later.
	        		mSkyWifiTest.turnOffTx();
	        		text_heat.setText("\nWiFi 802.11n Tx OFF\n");

	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_OFF_3nd, 5000);
	        		break;
	        	case MSG_WIFI_OFF_3nd:
	        		Log.d("Log:","MSG_WIFI_OFF_3nd");
	        		mSkyWifiTest.finalizeWIFI();
	        		text_heat.setText("\nWiFi completed.\n");
	        		
	        		mHandler.sendEmptyMessageDelayed(MSG_WIFI_TEST, 5000);
	        		break;
	        	case MSG_WIFI_TEST:
	        		Log.d("Log:","MSG_WIFI_OFF_3nd");
	        		// RESULT_OK is set only here, after all three rounds have run.
	        		Uri uri = Uri.parse( "content://WIFITest Test!!" );
	                Intent i = new Intent(null,uri);
	                setResult(RESULT_OK, i);
	                finish();
	        		break;
			}
		}
	}


}
