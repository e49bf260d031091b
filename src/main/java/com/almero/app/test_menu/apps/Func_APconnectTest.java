/*
 * Runs a two-phase Wi-Fi test that joins an open 2.4 GHz access point and then an open 5 GHz one,
 * loads a web page over each, and reports a combined pass or fail. A broadcast receiver drives the
 * sequence: Wi-Fi enabled starts a scan, a matching scan result adds and enables an open network,
 * and a supplicant COMPLETED state schedules the page load. After the first page finishes, the web
 * client removes that network and turns Wi-Fi off, and the receiver turns it back on for the
 * second phase. Shared flags carry the phase, connection and error state between these callbacks.
 * Either a 40-second timeout or a delayed call after the second load reports through sendToResult.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.util.List;

public class Func_APconnectTest extends Activity {
	private static int MODELVENDOR = 0;
	private static String MODEL_NAME = null;
	private Handler mHandler;
	WifiManager mWifiManager;
	WifiStateReceiver mWifiStateReceiver = null;
	// ssid name
	String ssid_2G = null;
	String ssid_5G = null;
	/**
	 * Id returned by addNetwork for the network currently being tested; -1 means none was added,
	 * so onPause has nothing to remove.
	 */
	int netId = -1;
	private int isErrorcheck_flag_2G = 1; // 1: load fine 0: error flag
	private int isErrorcheck_flag_5G = 1;
	/**
	 * False while the 2.4 GHz phase runs; set true only by the delayed cleanup after the first
	 * page finishes, and every callback uses it to pick the SSID, page and error flag.
	 */
	private boolean is2GHz_TestComplete = false;
	/**
	 * Stops repeated scan-result broadcasts from adding the same network again; cleared when the
	 * first phase ends so the 5 GHz scan can match.
	 */
	private boolean connecting = false;
	/**
	 * Set only on a full pass, which is the only path that posts finishRunnable, so onPause only
	 * needs to cancel it then.
	 */
	private boolean testpass = false;
	/**
	 * Once true, the receiver has been unregistered. Unregistering twice would throw, and
	 * sendToResult skips reporting when this is already true.
	 */
	private boolean unregistercheck = false;
	Sky_access_nand mSky_accessnand = new Sky_access_nand(); 
	

	/**
	 * Posted once, 40 s after onCreate. If still in the 2.4 GHz phase, both bands fail. Otherwise
	 * 5 GHz fails and 2.4 GHz keeps its error flag, so a first page that loaded without an error
	 * gives sendToResult(1,0).
	 */
	private Runnable timeoutRunnable = new Runnable() {
	     public void run() {
	     	Log.e("Func_APConnect", "time out");
	         if (!is2GHz_TestComplete) {
	         	Log.i("Func_APConnect", "not matched 2GHz AP time out...");
	         	sendToResult(0,0);
	         } else {
	         	Log.i("Func_APConnect", "not matched 5GHz AP time out...");
	         	if (isErrorcheck_flag_2G == 0) {
	         		Log.i("Func_APConnect", "2G error, 5G time out..."); 
	             	sendToResult(0,0);
	         	} else {
	         		Log.i("Func_APConnect", "2G ok, 5G time out...");
	         		sendToResult(1,0);
	         	}
	         }
	     }
    };
    
    /**
     * Posted 2 s after a full pass so the result text stays visible before the activity closes.
     */
    Runnable finishRunnable = new Runnable() {
        public void run() {
        	finish();
        }
   };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("Func_APConnect", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_ap_connect);

		TextView mWifiTextView = (TextView)findViewById(R.id.WifiTextView);
		mWifiTextView.append("AP Connecting...\n");
		mWifiTextView.append("Waiting ........ \n");
		// The receiver is registered before Wi-Fi is toggled so the resulting state-change
		// broadcast is not missed.
		initWifi();
		WifiTurnOnOff();
		
		mHandler = new Handler(); 
		// AP Connect Timeout Check
        // Connect Fail Message Display Handler Delay Time 40 Sec 
		mHandler.postDelayed(timeoutRunnable, 40000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}
	
	/**
	 * Only the scan-results, supplicant-state and Wi-Fi-state actions are acted on in onReceive;
	 * the other registered actions arrive and are ignored.
	 */
	void initWifi() {
		Log.i("Func_APConnect", "initWifi");
		
		mWifiStateReceiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(mWifiStateReceiver, filter);
	}
		
	void WifiConnectOpen(String ssid) {
		Log.i("Func_APConnect", "wifiConnectOpen ssid="+ssid);
		WifiConfiguration mWifiConfig;
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiConfig = new WifiConfiguration();


		// WifiConfiguration expects a plain SSID wrapped in double quotes.
		mWifiConfig.SSID = '"'+ssid+'"';

		mWifiConfig.status = WifiConfiguration.Status.ENABLED;
		// Key management NONE makes this an open network with no password.
		mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		netId = mWifiManager.addNetwork(mWifiConfig);
		// Passing true disables the other configured networks, so the device joins only this SSID.
		boolean result = mWifiManager.enableNetwork(netId, true);
		if (result == false) {
			Log.i("Func_APConnect", "enableNetwork");
		}
		result = mWifiManager.setWifiEnabled(true);
		if (result == false)
			Log.i("Func_APConnect", "setWifiEnabled");			

	}
	
	/**
	 * Flips the current state. At startup, if Wi-Fi is already on, it is turned off. The DISABLED
	 * broadcast then calls this again to turn it on, so either way an ENABLED broadcast follows
	 * and starts the scan.
	 */
	void WifiTurnOnOff() {
		Log.i("Func_APConnect", "WifiTurnOnOff");
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (mWifiManager.isWifiEnabled() == false) {
			Log.i("Func_APConnect", "wifi On");
			mWifiManager.setWifiEnabled(true);
		}
		else {
			Log.i("Func_APConnect", "wifi Off");
			mWifiManager.setWifiEnabled(false);
		}
	}
    
	/**
	 * Request code 0 loads the first-phase page and 1 loads the second-phase page. Success or
	 * failure is reported only through the WifiWebViewClient callbacks.
	 */
	public void WebViewTest(int requestcode) {
   	 Log.i("Func_APConnect", "WebViewTest");
       WebView mWebView = (WebView)findViewById(R.id.webView);
		mWebView.setWebViewClient(new WifiWebViewClient());
       WebSettings websettings = mWebView.getSettings();
       websettings.setJavaScriptEnabled(true);
       
		switch(requestcode)
		{
		 case 0:
		 {
			 Log.i("Func_APConnect", "loading naver url...");
			 mWebView.loadUrl("http://m.naver.com");
			 break;
		 }
			 case 1:
		 {
			 Log.i("Func_APConnect", "loading daum url...");
			 mWebView.loadUrl("http://m.daum.net");
		 }
			 default:
		 break;
			 
		}
	}
   
    
	/**
	 * Takes 1 for pass and 0 for fail per band. Only (1,1) sets RESULT_OK, stores 1 through
	 * Access_nand_int_value and closes after 2 s, leaving the receiver for onPause to unregister.
	 * Every other combination stores 0, sets RESULT_CANCELED, keeps the screen open and
	 * unregisters the receiver at once. A later call after unregistering only recolours the
	 * labels.
	 */
	public void sendToResult(int resultvaule_2G, int resultvaule_5G) {
		Log.i("Func_APConnect", "sendToResult");
		       	     	
		TextView mWifiPassView  = (TextView)findViewById(R.id.WifiTextView_Pass);
		TextView mWifiFailView  = (TextView)findViewById(R.id.WifiTextView_Fail);
		mWifiFailView.setTextColor(0xFFFF0000);
		mWifiPassView.setTextColor(0xFF0000FF);
		if(unregistercheck){
			Log.i("Func_APConnect", "already test result return...");
		}else{
			Uri   data   =Uri.parse("content://wifi ap connect test Result!!");
			// Empty-action intent whose only content is the data URI, returned to the caller with
			// the result code.
			Intent result = new Intent(null,   data);	
			
			if(resultvaule_2G == 1 && resultvaule_5G == 1)
			{
				mWifiPassView.append("2GHz Pass!!\n");
				mWifiPassView.append("5GHz Pass!!\n");
            mSky_accessnand.Access_nand_int_value(0x10007001,0x36, 1 );
				setResult(RESULT_OK, result);
				testpass = true;
				mHandler.postDelayed(finishRunnable, 2000);
			}else if (resultvaule_2G == 1 && resultvaule_5G == 0){
				mWifiPassView.append("2GHz Pass\n");
				mWifiFailView.append("5GHz Fail\n");
				mWifiFailView.append("Fail");			   			    			
            mSky_accessnand.Access_nand_int_value(0x10007001,0x36, 0 );
				setResult(RESULT_CANCELED, result);
				if(!unregistercheck){
					unregisterReceiver(mWifiStateReceiver);
					unregistercheck = true;
				}
			}else if (resultvaule_2G == 0 && resultvaule_5G == 1){
				mWifiFailView.append("2GHz Fail\n");
				mWifiPassView.append("5GHz Pass\n");
				mWifiFailView.append("Fail");
            mSky_accessnand.Access_nand_int_value(0x10007001,0x36, 0 );
				setResult(RESULT_CANCELED, result);
				if(!unregistercheck){
					unregisterReceiver(mWifiStateReceiver);
					unregistercheck = true;
				}
			}else{
				mWifiFailView.append("2GHz Fail\n");
				mWifiFailView.append("5GHz Fail\n");
				mWifiFailView.append("Fail");
            mSky_accessnand.Access_nand_int_value(0x10007001,0x36, 0 );
				setResult(RESULT_CANCELED, result);
				if(!unregistercheck){
					unregisterReceiver(mWifiStateReceiver);
					unregistercheck = true;
				}
			}
		}
	}
    
	@Override
	public void onDestroy() {
		Log.i("Func_APConnect", "onDestroy");
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		Log.i("Func_APConnect", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i("Func_APConnect", "onPause");
		// Cleans up in a fixed order. The receiver is unregistered before Wi-Fi is disabled, so
		// the DISABLED broadcast can no longer turn Wi-Fi back on. The added network is removed,
		// and pending timeout or finish callbacks are cancelled.
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(!unregistercheck){
			unregisterReceiver(mWifiStateReceiver);
			unregistercheck = true;
		}
		if (netId != -1)
			mWifiManager.removeNetwork(netId);
		mWifiManager.setWifiEnabled(false);
		mHandler.removeCallbacks(timeoutRunnable);
		if(testpass)
			mHandler.removeCallbacks(finishRunnable);
		
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key because it always returns true; only Back does anything, which is to
		// finish.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.i("Func_APConnect", "onKeyDown");
			finish();
			break;
		}
		return true;
	}
    
    // [START] WifiStateReceiver
	class WifiStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The two target SSIDs are reassigned on every broadcast, before any branch reads
			// them.
			ssid_2G = "ALMERO_WIFI_2.4G";
			ssid_5G = "ALMERO_WIFI_5G";
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				List<ScanResult> Scanres = mWifiManager.getScanResults();
				// With no result list, a new scan is requested and the next SCAN_RESULTS broadcast
				// re-enters here.
				if(Scanres == null) {
					Log.i("Func_APConnect", "no scan result try again...");
					mWifiManager.startScan();
				}
				else 
				{
					if(!connecting) {
						for(int i=0; i < Scanres.size(); i++) {
		                    ScanResult result = Scanres.get(i);
	                    // The phase decides which SSID is accepted. The first match starts the
	                    // connection and ends the loop, so only one network is added per phase.
	                    if (!is2GHz_TestComplete) {
							if (result.SSID.equals(ssid_2G)) {
	                        	WifiConnectOpen(ssid_2G);
	                        	connecting = true;
	                        	break;
							}
	                    }else {
	                    	if (result.SSID.equals(ssid_5G)) {
	                        	WifiConnectOpen(ssid_5G);
	                        	connecting = true;
	                        	break;
							}	
	                    }

					}
					// With no match, scanning repeats until a matching AP appears or the 40 s
					// timeout reports.
					if(!connecting) {
						Log.i("Func_APConnect", "no match ap, scan again...");
						mWifiManager.startScan();
					}
					return;
				}
								
				Log.i("Func_APConnect", "connecting...");
				}
			}
			else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				SupplicantState supState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				if (supState != null) {
					String msg = null;
					// COMPLETED counts only while connecting, so a completed state from an
					// unrelated network is ignored. The page loads 5 s later.
					if (SupplicantState.COMPLETED.compareTo(supState) == 0 && connecting) {
						msg = "connected";
						Log.i("Func_APConnect", msg);
						mHandler.postDelayed(new Runnable(){
                			            @Override
	                                    public void run(){
	                            	    	if(!is2GHz_TestComplete){
	                            	    		Log.i("Func_APConnect", "2GHz WebViewTest Start...");
	                            	    		WebViewTest(0); //naver page load
	                            	    		}
	                              	       	else
	                                       	{
	                                			Log.i("Func_APConnect", "5GHz WebViewTest Start...");
	                                   	    // In the second phase the result is reported 2.5 s
	                                   	    // after the load starts, whether or not the page has
	                                   	    // finished. The 5 GHz flag is 0 only if
	                                   	    // onReceivedError ran within that window.
	                                   	    WebViewTest(1); //daum page load
	                                   	    mHandler.postDelayed(new Runnable(){
	                                        	    @Override
	                                                	    public void run() {
	                                           	    		sendToResult(isErrorcheck_flag_2G, isErrorcheck_flag_5G);
	                                               }
	                                   	    		}, 2500);	                                   	    		
	                                          }   		 		
	                                    }
	                                },5000);	  
					}
					else if (SupplicantState.DISCONNECTED.compareTo(supState) == 0) {
						msg = "disconnected";
						Log.i("Func_APConnect", msg);
					}
					if (msg != null) {
						Toast toast = Toast.makeText(context, msg, 100);
						toast.show();
					}			
				}
			}
			else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				String msg = null;
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				switch(wifiState) {
				case WifiManager.WIFI_STATE_ENABLED:
					msg = "wifi turned on";
					Log.i("Func_APConnect", msg);
                   	// Every time Wi-Fi becomes enabled a scan starts, which leads to the
                   	// scan-results branch above.
                   	mWifiManager.startScan();
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					msg = "wifi turned off";
					Log.i("Func_APConnect", msg);
										
					// Wi-Fi is always turned back on here while the receiver is registered. This
					// is how the second phase starts after the first phase's cleanup turns it off.
					WifiTurnOnOff();
					break;
				}
				if (msg != null)
					Toast.makeText(context, msg, 100).show();
				}
		}
	}
	// [END] WifiStateReceiver
    
    private class WifiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Redirects and links load inside this WebView, so onPageFinished and onReceivedError
		    // see them.
		    view.loadUrl(url);
		    return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.i("Func_APConnect", "[onPageFinished]"+url);
			// Acts only in the first phase; the second phase's result comes from the delayed
			// sendToResult in the receiver.
			if(!is2GHz_TestComplete)
				{
                                     Log.i("Func_APConnect", "2GHz test complete...");
				       Log.i("Func_APConnect", "[onPageFinished]" + is2GHz_TestComplete);
                                     mHandler.postDelayed(new Runnable(){
					@Override
					public void run(){
                       			// The network is removed, Wi-Fi is turned off, connecting is
                       			// cleared and the phase flag is flipped all in one main-thread
                       			// runnable. So by the time the DISABLED broadcast is handled, the
                       			// receiver already sees the 5 GHz phase.
                       			mWifiManager.removeNetwork(netId);
						mWifiManager.setWifiEnabled(false);
						connecting = false;
						is2GHz_TestComplete = true;					
					}
                            	   },2000);
				}
		}	
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("Func_APConnect", "[onReceivedError]"+failingUrl);
			Log.e("Func_APConnect", "[onReceivedError]"+errorCode);
			Log.e("Func_APConnect", "[onReceivedError]"+description);
			// A load error marks the band of the current phase as failed. The flag is never reset,
			// so one error during a phase fails that band.
			if(!is2GHz_TestComplete){
				Log.e("Func_APConnect", "[onReceivedError]2GHz url loading fail...");
				isErrorcheck_flag_2G = 0;
			}else{
				Log.e("Func_APConnect", "[onReceivedError]5GHz url loading fail...");
				isErrorcheck_flag_5G = 0;
			}
		}
	}
}
