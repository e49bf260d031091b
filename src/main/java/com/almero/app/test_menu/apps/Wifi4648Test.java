/*
 * Runs a timed Wi-Fi scan test and returns a pass or fail result to the activity that started it.
 * onCreate registers WifiReceiver, switches Wi-Fi on or starts a scan, reads the "apssid" extra
 * and posts mquitAppRunnable to fire after 23 s. The receiver counts access points strong enough
 * on 2.4 GHz and 5 GHz and scans again until both bands have one or enough rescans have passed. It
 * then calls reportResult, passes a flag to Sky_access_nand and sets wifi_factory_flag. If no scan
 * results arrive before the timeout, the runnable reports failure instead.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.util.List;

public class Wifi4648Test extends Activity {
	StringBuilder sb = new StringBuilder();
	WifiManager mainWifi;
	WifiReceiver receiverWifi;
	boolean isReceiveAck = false;
	private Intent mIntent;
	private String[] mApssid;
	private int iStrApssidLength;
	private IntentFilter mIntentFilter;
	private Handler mHandler;
	private boolean mReceiverRegistered = false;
	/**
	 * Raised by both the empty-list path and the no-matching-AP path; only the empty-list failure
	 * resets it.
	 */
	int rescan_count = 0;
	/**
	 * Set to 1 only when onCreate broadcast the scan-always disable action, so that onPause
	 * broadcasts the enable action and clears it.
	 */
	static int wifi_scan_always_switch = 0; 
	static int wifi_scan_always_state = 0;
	static int wifi_factory_flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi4648test);
		TextView t = (TextView) findViewById(R.id.WifiTextView01);



		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		receiverWifi = new WifiReceiver();

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		registerReceiver(receiverWifi, mIntentFilter); 
		mReceiverRegistered = true;
		wifi_factory_flag = 0;

		// The global "wifi_scan_always_enabled" setting is read with a default of 0 when it is
		// absent.
		wifi_scan_always_state = Settings.Global.getInt(getContentResolver(), "wifi_scan_always_enabled", 0);

		if(wifi_scan_always_state == 1) {
			Log.e("Wifi4648Test","wifi_scan_always_state = " + wifi_scan_always_state);
			wifi_scan_always_switch  =1;
			Intent intent1 = new Intent();
			intent1.setAction("android.factory.wifi.intent.action.scan_always_disable");
			sendBroadcast(intent1);			

		}

		// When Wi-Fi is off, no scan is started here; the receiver starts one on the supplicant
		// connection change.
		if (mainWifi.isWifiEnabled() == false) 
		{ 
			mainWifi.setWifiEnabled(true);
			t.append("\nTurning on WIFI...\n");    	        
			t.append("\nStarting Scan...\n");
			t.append("Waiting ........ \n\n");
		}
		else 
		{

			mainWifi.startScan();

			t.append("\nStarting Scan...\n");
			t.append("Waiting ........ \n\n");    	    	        
		}

		mIntent = getIntent();

		mApssid = mIntent.getStringArrayExtra("apssid");
		// The "apssid" extra is required, since reading its length fails if the caller left it
		// out. It holds either {"ALL"}, to count every AP by band, or the 2.4 GHz SSID at index 0
		// and the 5 GHz SSID at index 1.
		iStrApssidLength = mApssid.length;

		isReceiveAck = false;
		mHandler = new Handler();


		mHandler.postDelayed(mquitAppRunnable, 23000); 
		Log.e("Wifi4648Test", "sendEmptyMessageDelayed");

	}

	private Runnable mquitAppRunnable = new Runnable() {
		public void run() {

			Sky_access_nand mSky_accessnand = new Sky_access_nand();
			TextView t = (TextView) findViewById(R.id.WifiTextView01);         
			// isReceiveAck is set by any scan-results broadcast, even an empty one, so this branch
			// means no scan finished within 23 s.
			if (isReceiveAck == false) 
			{
				Log.e("Wifi4648Test", "time out");
				t.setTextColor(Color.RED);
				t.append("\nTimer Expired!!\n\n");
				t.append("\nNo device found!! Failed!!\n\n");
				mainWifi.setWifiEnabled(false);
				reportResult(false,0,0);
				Log.e("Wifi4648Test.debug", "Handler_wifi_factory_timeout_flag " +wifi_factory_flag);
				// wifi_factory_flag is static, is cleared in onCreate, and becomes 1 only after a
				// completed result. After that, timeouts in this run skip this call.
				if ( wifi_factory_flag == 0)
				{
					Log.e("Wifi4648Test.debug","Handler_wifi_factory_timeout_flag " +wifi_factory_flag);
					mSky_accessnand.Access_nand_int_value(268464129, 8, 0);

				}

			}
			else
			{
				Log.e("Wifi4648Test", "no time out");
			}

		}
	}; 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	
	@Override
	protected void onPause() 
	{
		// Pausing unregisters the receiver, turns Wi-Fi off and cancels the pending timeout;
		// onResume undoes all three while mReceiverRegistered is false.
		unregisterReceiver(receiverWifi);  
		mainWifi.setWifiEnabled(false); 
		mHandler.removeCallbacks(mquitAppRunnable);
		mReceiverRegistered = false;


		if(wifi_scan_always_switch == 1) {
			Log.e("Wifi4648Test","wifi_scan_always_switch = " + wifi_scan_always_switch);				
			wifi_scan_always_switch = 0;
			Intent intent_wifi = new Intent();
			intent_wifi.setAction("android.factory.wifi.intent.action.scan_always_enable");
			sendBroadcast(intent_wifi);

		}	     
		Log.e("Wifi4648Test", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		// onCreate has already registered and posted the timeout, so the first resume skips this
		// block. Only a resume after onPause re-registers, re-enables Wi-Fi and restarts the 23 s
		// timer.
		if (!mReceiverRegistered) {
			registerReceiver(receiverWifi, mIntentFilter);
			mReceiverRegistered = true;
			mainWifi.setWifiEnabled(true);
			mHandler.postDelayed(mquitAppRunnable, 23000);
		}
		Log.e("Wifi4648Test", "onResume");
		super.onResume();         
	}

	/**
	 * RESULT_OK needs fSuccess and at least one positive count: (true, 2, 0) gives OK, while
	 * (true, 0, 0) and every false call give RESULT_CANCELED. Both counts go into the result
	 * extras either way.
	 */
	public void reportResult(boolean fSuccess, int AP2GHz, int AP5GHz) {
		Uri data = Uri.parse("content://wifi Test Result!!");    	        
		Intent result = new Intent(null, data);

		result.putExtra("AP2GHz",AP2GHz);
		result.putExtra("AP5GHz",AP5GHz);

		int res_AP2GHz = AP2GHz;
		int res_AP5GHz = AP5GHz;

		if (fSuccess) 
		{  
			if(res_AP2GHz > 0 && res_AP5GHz > 0) 
			{
				setResult(RESULT_OK, result);
			}   
			else if(res_AP2GHz > 0 && res_AP5GHz <= 0) 
			{
				setResult(RESULT_OK, result);
			}
			else if(res_AP2GHz <= 0 && res_AP5GHz > 0) 
			{
				setResult(RESULT_OK, result);
			}
			else
			{
				setResult(RESULT_CANCELED, result);
			}
		}   
		else
		{
			setResult(RESULT_CANCELED, result);
		}
		
		// The activity finishes 3 s later from a separate thread, leaving the result text on
		// screen until then.
		new Thread(new Runnable() {
			public void run() {
				SystemClock.sleep(3000);
				finish();
			}
		}).start();  
	}

    /**
     * Every key is consumed by returning true; Back also reports failure, which closes the
     * activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			reportResult(false,0,0);
		}
		return true;
    }

	class WifiReceiver extends BroadcastReceiver {
		// Handles supplicant connection changes and scan results
		public void onReceive(Context c, Intent intent) {

			Sky_access_nand mSky_accessnand = new Sky_access_nand();

			boolean bSuccess = true;

			TextView t = (TextView) findViewById(R.id.WifiTextView01);         
			String action = intent.getAction();

			if(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) 
			{
				mainWifi.startScan();
				Log.e("Wifi4648Test", "startScan");
			} 
			else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) 
			{                
				List<ScanResult> wifiList;
				wifiList = mainWifi.getScanResults();
				Log.e("Wifi4648Test", "getScanResults");

				if(wifiList == null)
					Log.e("Wifi4648Test", "getScanResults size 0");
				else
					Log.e("Wifi4648Test", "getScanResults size " + wifiList.size());

				isReceiveAck = true;
				if (wifiList == null)
				{
					bSuccess = false;
				}

				if     (bSuccess)
				{
					// On an empty list the count rises and a new scan starts. Once rescan_count
					// exceeds 3, for example at 4, the test fails and the counter resets to 0.
					if  ( wifiList.size() < 1)
					{  
						rescan_count++;
						t.setText("");
						t.append("\nStarting Rescan count: "+ rescan_count+ "\n");
						t.append("Waiting ........ \n\n");
						mainWifi.startScan();
						Log.e("Wifi4648Test", "start rescan : numAccessPoint<1*" + " " + +rescan_count +"\n");

						if(rescan_count > 3) 
						{
							rescan_count = 0 ;
							t.append("2GHz Fail!\n");
							t.append("5GHz Fail!\n");
							t.append("Fail!\n");
							t.setTextColor(Color.RED);
							t.append("\nRescan is stopped. No device found!! Failed!!\n\n");
							mainWifi.setWifiEnabled(false);
							reportResult(false,0,0); 
							Log.e("Wifi4648Test.debug","Rescan Handler_wifi_factory_timeout_flag " +wifi_factory_flag);
							mSky_accessnand.Access_nand_int_value(268464129, 8, 0);

						}
					} 
					else 
					{
						int Good2GHzAP =0;
						int Good5GHzAP =0;

						for(int i = 0; i < wifiList.size(); i++){   
							ScanResult  res = (ScanResult)wifiList.get(i);

							// In "ALL" mode a frequency below 4000 MHz counts as 2.4 GHz with a
							// -75 dBm threshold, and anything else counts as 5 GHz with -80 dBm.
							// For example, 2412 MHz at -70 dBm and 5180 MHz at -82 dBm give
							// Good2GHzAP 1 and Good5GHzAP 0.
							if(mApssid[0].equals("ALL")){
								if(res.frequency < 4000){
									if(res.level >= -75)
										Good2GHzAP++;
								}else{
									if(res.level >= -80)
										Good5GHzAP++;
								}
							}else {
								// A match on index 0 counts as 2.4 GHz whatever its frequency;
								// index 1 is read only when that test fails.
								if(res.SSID.equals(mApssid[0]) && (res.level >= -75)){
									Good2GHzAP++;
								}else{
									if(res.SSID.equals(mApssid[1]) && (res.level >= -80))
										Good5GHzAP++;
								}
							}
						}

						// Completes when both bands have a good AP, or after three rescans with
						// whatever counts exist. With rescan_count 3 and counts 1 and 0,
						// reportResult still reports success, while mFlag, which needs both bands,
						// is 0.
						if((Good2GHzAP >= 1 && Good5GHzAP >= 1) || rescan_count >= 3){
							t.append("Wifi Result:\n");
							for(int i = 0; i < wifiList.size(); i++)
							{
								t.append((new Integer(i+1).toString()) + ".");
								t.append((wifiList.get(i)).toString());
								t.append("\n");
							}
							t.append("\n Threshold 2G AP : -75 dBm, 5G AP : -80 dBm\n\n");
							reportResult(true,Good2GHzAP, Good5GHzAP);

							int mFlag = (Good2GHzAP > 0 && Good5GHzAP > 0)? 1: 0;
							mSky_accessnand.Access_nand_int_value(268464129, 8, mFlag);
							wifi_factory_flag = 1;
							Log.e("Wifi4648Test.debug","wifi_factory_flag " +wifi_factory_flag);
							mainWifi.setWifiEnabled(false);
						}else{
							Log.i("Wifi4648Test", "no match ap, scan again.");      	  
							rescan_count++;
							t.append("\nStarting Rescan..." + rescan_count + "\n");
							t.append("Waiting ........ \n\n");         	    	  
							mainWifi.startScan();
							Log.e("Wifi4648Test", "start rescan * " + rescan_count + "\n");
							// Blocks this callback for 3 s after the next scan is requested.
							SystemClock.sleep(3000);
						}
					}
				}
			}  		

		}
	}

}
