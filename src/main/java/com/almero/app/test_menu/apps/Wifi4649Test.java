/*
 * Runs a wifi scan test and judges whether good access points exist in the 2.4 GHz and 5 GHz
 * bands. It counts any AP by frequency when apssid[0] is "ALL", otherwise it counts the two named
 * SSIDs. onCreate registers WifiReceiver, turns wifi on or starts a scan, and posts a 23 s timeout
 * Runnable. The receiver rescans when results are empty or unmatched, then shows success or fail
 * text and writes the outcome through Sky_access_nand.Access_nand_int_value. If no scan results
 * have arrived when the timeout fires, it writes a failure instead. onPause unregisters, turns
 * wifi off and cancels the timeout, and onResume undoes that.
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

public class Wifi4649Test extends Activity 
{


  StringBuilder sb = new StringBuilder();

/**
 * Set true on the first scan-results broadcast, even an empty or null one. After that, the timeout
 * only logs and writes nothing.
 */
boolean isReceiveAck = false; 
  
  WifiManager mainWifi;
  WifiReceiver receiverWifi;
  
  private Intent mIntent ;
  private String[] mApssid;
  private int iStrApssidLength;
  
  /**
   * Shared by the empty-result path and the no-match path, so rescans from both add up.
   */
  int rescan_count = 0;
  
  private IntentFilter mIntentFilter;
/**
 * Static: set to 1 once a scan result has been written, so the timeout skips its fail write. Each
 * new instance resets it to 0 in onCreate.
 */
static   int wifi_factory_flag= 0 ;
/**
 * Last read value of the global scan-always-available setting.
 */
static int wifi_scan_always_state = 0 ;
/**
 * 1 while this activity has asked for scan-always to be turned off, so onPause knows to ask for it
 * back on once.
 */
static int wifi_scan_always_switch = 0 ; 
private Handler mHandler ;
/**
 * Lets onResume skip re-registering after onCreate, which already registered the receiver.
 */
private boolean mReceiverRegistered = false;

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.wifi4649test);
	  
	  TextView start_scan =(TextView)findViewById(R.id.WifiTextView00);
	  
      mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      receiverWifi = new WifiReceiver();
      mIntentFilter = new IntentFilter();
      mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
      mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
      registerReceiver(receiverWifi, mIntentFilter);
      mReceiverRegistered = true;
      wifi_factory_flag = 0;

      // Defaults to 0 when the setting is missing.
      wifi_scan_always_state = Settings.Global.getInt(getContentResolver()  , 
                          Settings.Global.WIFI_SCAN_ALWAYS_AVAILABLE , 0);

      // Asks by a custom broadcast action for scan-always to be turned off. What the broadcast
      // does depends on whoever receives it.
      if(wifi_scan_always_state == 1) {
        Log.e("Wifi4649Test","wifi_scan_always_state = " + wifi_scan_always_state);
        wifi_scan_always_switch = 1;
        Intent intent_wifi = new Intent();
        intent_wifi.setAction("android.factory.wifi.intent.action.scan_always_disable");
        sendBroadcast(intent_wifi);
      }

      // When wifi is off, no scan is started here. The receiver calls startScan when a supplicant
      // connection change broadcast arrives.
      if(!mainWifi.isWifiEnabled())
      {
          mainWifi.setWifiEnabled(true);
          start_scan.append("\nTurning on WIFI...\n");	
          start_scan.append("\nStarting Scan...\n");
          start_scan.append("Waiting ........ \n");
      } else {
	      mainWifi.startScan(); 
	      start_scan.append("\nStarting Scan...\n");
	      start_scan.append("Waiting ........ \n");
      }

      mIntent = getIntent();
      mApssid = mIntent.getStringArrayExtra("apssid");
      // The receiver reads mApssid[0] and mApssid[1], so the extra must be present with at least
      // two entries.
      iStrApssidLength = mApssid.length;
      isReceiveAck = false;
      
      mHandler = new Handler();
     // The timeout fires 23000 ms later unless onPause removes it first.
     mHandler.postDelayed(mquitAppRunnable, 23000);
      Log.e("Wifi4649Test","sendEmptyMessageDelayed");
      
  }
  
	@Override
	public void onConfigurationChanged(
				Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


  protected void onDestroy() 
  {   
     super.onDestroy();
  }

  protected void onPause()
  {   
	  // After this, scan broadcasts are no longer handled until onResume re-registers the
	  // receiver.
	  unregisterReceiver(receiverWifi);
	  mReceiverRegistered = false;
	  mainWifi.setWifiEnabled(false);	
      mHandler.removeCallbacks(mquitAppRunnable);
      // restore the "scan always available" setting that was turned off in onCreate
	 if(wifi_scan_always_switch == 1) {
	  Log.e("Wifi4648Test","wifi_scan_always_switch = " + wifi_scan_always_switch);
	  wifi_scan_always_switch = 0 ; 	
  	  Intent intent_wifi = new Intent();
      intent_wifi.setAction("android.factory.wifi.intent.action.scan_always_enable");
      sendBroadcast(intent_wifi);
	 }
	  Log.e("Wifi4649Test","onPause");
     super.onPause();
  }

  protected void onResume()
  { 
	  // The filter is rebuilt on each resume, but registration only happens when onPause has
	  // unregistered the receiver. In that case wifi is turned back on and a full new 23 s timeout
	  // is posted.
	  mIntentFilter = new IntentFilter();
      mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
      mIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
      if (!mReceiverRegistered) {
          registerReceiver(receiverWifi, mIntentFilter);
          mReceiverRegistered = true;
          mainWifi.setWifiEnabled(true);
          mHandler.postDelayed(mquitAppRunnable, 23000);
      }

      Log.e("Wifi4649Test","onResume");
     super.onResume();
  }

  /**
   * Timeout path. It reports failure only when no scan-results broadcast has arrived. The storage
   * write of 0 is also skipped when wifi_factory_flag is already 1.
   */
  private Runnable mquitAppRunnable = new Runnable() {
	    public void run() {

            Sky_access_nand mSky_accessnand = new Sky_access_nand();
	    	TextView t = (TextView) findViewById(R.id.WifiTextView01);
            TextView fail = (TextView) findViewById(R.id.WifiTextView_fail);
	    	if (!isReceiveAck)
	    	{
	    		Log.e("Wifi4649Test","time out");
                 fail.append("2GHz Fail!\n");
                 fail.append("5GHz Fail!\n");
                 fail.append("Fail!\n");
		        t.setTextColor(Color.RED);
		        t.append("\nTimer Expired!!\n\n");
	    		t.append("\nNo device found!! Failed!!\n\n");
			    mainWifi.setWifiEnabled(false);	
                     Log.e("Wifi4649Test.debug","Handler_wifi_factory_timeout_flag "+wifi_factory_flag);	
			        if(wifi_factory_flag == 0) {
				        Log.e("Wifi4649Test.debug","Handler_wifi_factory_timeout_flag "+wifi_factory_flag);	
			            mSky_accessnand.Access_nand_int_value(0x10007001, 0x00000008, 0x00000000);
			        }
	    	} else {
	    	  Log.e("Wifi4649Test","no time out");	
	    	}
	    }
	};
   
  class WifiReceiver extends BroadcastReceiver 
  {
     /**
      * Views are looked up on each broadcast, so they must exist in R.layout.wifi4649test.
      */
     public void onReceive(Context c, Intent intent) 
     {
          Sky_access_nand mSky_accessnand = new Sky_access_nand();
	      boolean bGet = true;
	      TextView start_scan =(TextView)findViewById(R.id.WifiTextView00);
	      TextView t =(TextView)findViewById(R.id.WifiTextView01);
          TextView  scan_result= (TextView) findViewById(R.id.WifiTextView_scan_result); 
          TextView  success= (TextView) findViewById(R.id.WifiTextView_success); 
          TextView  fail= (TextView) findViewById(R.id.WifiTextView_fail); 

          success.setTextColor(Color.BLUE);  
          fail.setTextColor(Color.RED);  
          String action = intent.getAction();

          // Scanning starts here once wifi reports a supplicant connection change, which covers
          // the case where onCreate only turned wifi on.
          if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action))
          {
	          mainWifi.startScan();
	          Log.e("Wifi4649Test","startScan");
	      }
	      else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) 
	      {
	          List<ScanResult> wifiList = mainWifi.getScanResults();
	          Log.e("Wifi4649Test","getScanResults");
	          isReceiveAck = true;
	          // A null list sets bGet false and ends handling, yet isReceiveAck is already true,
	          // so the timeout will not report failure.
	          if (wifiList == null) {
	          	bGet = false;
	          }
	          
	          if (bGet) 
	          {
				  int numAccessPoint = wifiList.size();
				
				  // Each empty result clears the status text and requests another scan. The count
				  // is checked after startScan, so on the 4th empty result (count 4 > 3) the scan
				  // is still requested. The count then resets to 0, failure is shown, 0 is written
				  // and wifi is turned off.
				  if (numAccessPoint < 1)
				  {
				   	 rescan_count++;
				     start_scan.setText("");
				
	   			     start_scan.append("\nStarting Rescan count: "+rescan_count+"\n");
					 start_scan.append("Waiting ........ \n\n");  
					 mainWifi.startScan();
					 Log.e("Wifi4649Test", "start rescan : numAccessPoint<1* " + rescan_count + "\n");
					 
					 if(rescan_count > 3) {
						 rescan_count =0;
                        fail.append("2GHz Fail!\n");
                        fail.append("5GHz Fail!\n");
                        fail.append("Fail!\n");
	
					     t.setTextColor(Color.RED);
					     t.append("\nRescan is stopped. No device found!! Failed!!\n\n");
					     mainWifi.setWifiEnabled(false);
                         Log.e("Wifi4649Test.debug","Rescan Handler_wifi_factory_timeout_flag "+wifi_factory_flag);	
			             mSky_accessnand.Access_nand_int_value(0x10007001, 0x00000008, 0x00000000);
					 }
				 }
				 else
				 {
                    int Good2GHzAP =0;
		            int Good5GHzAP =0;
		            // In "ALL" mode a frequency below 4000 MHz counts as 2.4 GHz at level -75 dBm
		            // or higher, and anything else counts as 5 GHz at -80 dBm or higher. For
		            // example, 2437 MHz at -70 counts, but 5180 MHz at -82 does not. In named mode
		            // an AP counts only for the SSID it matches, at the same thresholds.
		            for (int i = 0; i < wifiList.size(); i++)
		            { 
                        ScanResult res = wifiList.get(i);
		            	if (mApssid[0].equals("ALL"))
		            	{
		            		if (res.frequency < 4000 && res.level >= -75)
		            			Good2GHzAP++;
			            	if (res.frequency >= 4000 && res.level >= -80)
			            		Good5GHzAP++;
			            } 
		            	else
		            	{
                    		if (res.SSID.equals(mApssid[0]) && res.level >= -75)
                    			Good2GHzAP++;
                    		else if(res.SSID.equals(mApssid[1]) && res.level >= -80)
                    			Good5GHzAP++;
		            	}
		            }
		            
		            // The result is reported once both bands have an AP, or after 3 rescans
		            // whatever was found. For example, at rescan_count 3 with only a 2.4 GHz hit,
		            // the 2.4 GHz line succeeds, the 5 GHz line fails and "Fail!" is shown.
		            if ((Good2GHzAP >= 1 && Good5GHzAP >= 1) || rescan_count >= 3 )
					{
                        scan_result.append("Wifi Result:\n");
		            	if (mApssid[0].equals("ALL"))
		            	{
		            		if (Good2GHzAP > 0)
		            			success.append("2GHz Success!\n");
		            		else
			                   	fail.append("2GHz Fail!\n");
		            		

		            		if (Good5GHzAP > 0)
			                   	success.append("5GHz Success!\n");
			            	else
			            		fail.append("5GHz Fail!\n");
		            	}
		            	else
		            	{
                    		if (Good2GHzAP > 0)
                            	success.append(mApssid[0]+" Success!\n");
                            else
                            	fail.append(mApssid[0]+" Fail!\n");
                        	if (Good5GHzAP > 0)
    			                   	success.append(mApssid[1]+" Success!\n");
    			            else
    			            	fail.append(mApssid[1]+" Fail!\n");
		            		
		            	}

		            	if(Good2GHzAP > 0 && Good5GHzAP > 0)
		            		success.append("PASS!\n");
		            	else
		            		fail.append("Fail!\n");
                        t.append("" +numAccessPoint +" access point found!!\n"); 
				        for(int i=0;i<wifiList.size();i++)
				        {
				        	t.append((new Integer(i+1)).toString() + ".");
				        	t.append((wifiList.get(i)).toString());
				        	t.append("\n");
				        }
				       
                        t.append("\n Threshold 2G AP : -75 dBm, 5G AP : -80 dBm\n\n");
                     
			            // Writes 1 only when both bands have at least one good AP, otherwise 0,
			            // using the same first two arguments as the failure writes.
			            mSky_accessnand.Access_nand_int_value(0x10007001, 0x00000008, ((Good2GHzAP > 0 && Good5GHzAP > 0) ? 0x00000001 : 0x00000000));
                      wifi_factory_flag = 1;
					  mainWifi.setWifiEnabled(false); 	
			          
                    } else {//if ((Good2GHzAP >= 1 && Good5GHzAP >= 1) || rescan_count >= 3 )
                        Log.i("Wifi4649Test", "no match ap, scan again.");
				        rescan_count++;
				        t.append("\nStarting Rescan..."+rescan_count+"\n");
				        t.append("Waiting ........ \n\n");
				        mainWifi.startScan();	
				        Log.e("Wifi4649Test", "start rescan * " + rescan_count + "\n");
				        // Blocks the thread running onReceive for 3 s before returning. For a
				        // receiver registered without a handler, that is the main thread.
				        SystemClock.sleep(3000); 
                    }
                }//if(numAccessPoint<1)
            }//if (bGet)
       }//else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) 
    }//public void onReceive(Context c, Intent intent) 
  }//class WifiReceiver

     
	/**
	 * Back finishes with RESULT_CANCELED and no "apssid" extra. Every key returns true, so none
	 * reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				Uri Wifi_uri = Uri.parse("content://wifi Test Result!!");
				Intent Wifi_intent = new Intent(null, Wifi_uri);
				setResult(RESULT_CANCELED, Wifi_intent);
				finish();
				break;
			case KeyEvent.KEYCODE_HOME:                                            
				break;
			default:
			    break;
		} 

		return true;
	}

}
