/*
 * Lists nearby Wi-Fi access points with their signal levels and marks weak ones in red. onCreate
 * and onResume register WifiReceiver for scan-result and supplicant-connection broadcasts. If
 * Wi-Fi is off it is only switched on, and the receiver starts the scan when the supplicant
 * broadcast arrives; otherwise a scan starts at once. Each scan-results broadcast clears mList and
 * rebuilds it row by row through addListItem, which creates its rows with mContext. The options
 * menu starts a fresh scan.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.util.List;

public class WiFiLevelTest extends Activity {
	
	WifiManager mWiFiManager = null;
	WifiReceiver mWiFiReceiver = null;
	
	TextView mTitle = null;
	LinearLayout mList = null;
	Context mContext = null; 
	List<ScanResult> mAPList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifileveltest);

        mTitle = (TextView)findViewById(R.id.title);
        mList = (LinearLayout)findViewById(R.id.list);
        
        mWiFiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        mWiFiReceiver = new WifiReceiver();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        registerReceiver(mWiFiReceiver, intentFilter);

        if (!mWiFiManager.isWifiEnabled()) {
         	mTitle.setText("\nWi-Fi Enabling...\n");	
	        mWiFiManager.setWifiEnabled(true);
        } else {
        	mTitle.setText("\nWi-Fi Scanning...\n");
            mWiFiManager.startScan();
        }
        
        // addListItem creates each row's TextView with this window context.
        mContext = getWindow().getContext();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, "Re-Scan");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
   		// Any selected item starts a scan, because the menu built above holds only the Re-Scan
   		// entry.
   		mTitle.setText("\nWi-Fi Scanning...\n");
   		mWiFiManager.startScan();
    	return super.onMenuItemSelected(featureId, item);
    }
     
    @Override
    protected void onPause() {
    	// Wi-Fi is switched off on every pause. onResume registers the receiver and enables it again.
    	if (mWiFiManager.isWifiEnabled()) {
    		mWiFiManager.setWifiEnabled(false);
    	}
        unregisterReceiver(mWiFiReceiver);
		super.onPause();
    }
	@Override
	protected void onResume() {
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	    intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
	    registerReceiver(mWiFiReceiver, intentFilter);
	    if (!mWiFiManager.isWifiEnabled()) {
	    	mTitle.setText("\nWi-Fi Enabling...\n");
	    	mWiFiManager.setWifiEnabled(true);
	    }
		super.onResume();
	}
    
	class WifiReceiver extends BroadcastReceiver {
		
    	@Override
    	public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();

			// When Wi-Fi was only switched on, the scan begins here rather than in onCreate or
			// onResume.
			if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action)) {
				mTitle.setText("\nWi-Fi Scanning...\n");  
		   		mWiFiManager.startScan();			
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				mTitle.setText("\n- Access Point List -\n");
				
				mAPList = mWiFiManager.getScanResults();
				
				// Clearing first stops rows from an earlier scan from piling up under the new
				// list.
				mList.removeAllViews();
				
				if (mAPList == null) {
					// A height of -1 equals the fill-parent constant, so this single message fills
					// the list area.
					addListItem(Gravity.CENTER, Color.WHITE, "\n\n\n\n(No exist...)", -1, 0);
				} else {
					for (int i=0; i<mAPList.size(); i++) {
				        TextView ItemView = new TextView(mContext);
				        int mLevel = mAPList.get(i).level;
				        String strItem = String.format("%s     (%d dBm)", mAPList.get(i).SSID.toString(), mLevel);
					        
				        // Levels at or below -70 dBm are drawn red: -72 and -70 are red, while -69
				        // stays white. A weight of 1 makes all AP rows share the leftover height
				        // equally.
				        if (mLevel <= -70) { // Red
							addListItem(Gravity.RIGHT, Color.RED, strItem, 30, 1);
				        } else {
				        	addListItem(Gravity.RIGHT, Color.WHITE, strItem, 30, 1);
				        }
					}
			        // The count and threshold rows have weight 0, so they keep their 30 px height
			        // while the AP rows stretch.
			        String strItem = String.format("(Total No. : %d)", mAPList.size());
					addListItem(Gravity.RIGHT, Color.WHITE, strItem, 30, 0);
					
					String strItemThreshold = String.format("(Threshold : %d dBm)", -70);
					addListItem(Gravity.RIGHT, Color.WHITE, strItemThreshold, 30, 0);
				}
			}
		}	      
    }
    
    /**
     * Appends one full-width row to mList. iHeight is in pixels and fWeight splits the remaining
     * space among rows; the text is 25 px with no padding.
     */
    private void addListItem(int iGravity, int iColor, String strText, int iHeight, float fWeight) {
    	TextView ItemView = new TextView(mContext);
	        
    	LinearLayout.LayoutParams itemview_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, iHeight, fWeight);
    	ItemView.setLayoutParams(itemview_params);
        ItemView.setGravity(iGravity);
        ItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
    	ItemView.setPadding(0, 0, 0, 0);
        ItemView.setTextColor(iColor);
        ItemView.setText(strText);
				        
    	mList.addView(ItemView);    	
    }
}
