/*
 * Shows charger and battery state with a PASS/FAIL verdict. ACTION_BATTERY_CHANGED broadcasts fill
 * the plug-type and status views and set last_m_cable_type and last_mVchg. A handler loop, started
 * in onResume, calls native_ChargerMonitor_update every 2 s and then update_charger.
 * update_charger reads mIbattcurr, combines the three values into the verdict, and writes 1 or 0
 * through Access_nand_int_value. onPause unregisters the receiver, stops the loop and the monitor,
 * and resets the cached current.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ChargerMonitorTest extends Activity {    
    private TextView plug_type;
    private TextView batt_status;
    private TextView ibattcurr;
    private TextView flag;
    private Resources mRes;
    /**
     * Static, so the default string is loaded once and kept across instances.
     */
    private static String sUnknown;
    private Sky_ctrl_drv sky_ctrl_drv;
    private Map<Integer, String> maps = new HashMap<Integer, String>();
    /**
     * -1 makes the first update_charger call redraw the current, unless the driver itself reports
     * -1.
     */
    private int last_mIbattcurr = -1;
	private Sky_access_nand mSky_access_nand = new Sky_access_nand();
	private int mChargingTestDone = -1;
	/**
	 * Starts at -1 and is set to 1 only for the charging status; update_charger needs it above
	 * zero.
	 */
	private int last_mVchg = -1;
	/**
	 * 0 is no cable, 1 is AC and 2 is USB; other plug values leave it unchanged.
	 */
	private int last_m_cable_type = 0;
	private String last_mBatt_status = "";
	
	private Handler mHandler;

    public String getBattPluggedType(Resources res, Intent batteryChangedIntent) {
        int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        String powerSource;
        if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
            powerSource = res.getString(R.string.battery_info_status_charging_ac);
			last_m_cable_type = 1;
		}
        else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
            powerSource = res.getString(R.string.battery_info_status_charging_usb);
			last_m_cable_type = 2;
		}
        else if (plugType == 0) {
            powerSource = "NONE";
			last_m_cable_type = 0;
		} else {
            // An unlisted plug value, such as wireless (4), is shown as its number and keeps the
            // previous cable type.
            powerSource = Integer.toString(plugType);
        }
        return powerSource;
    }

    public String getBatteryStatus(Resources res, Intent batteryChangedIntent) {
        int plugType = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        String statusString;
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            statusString = res.getString(R.string.battery_info_status_charging);
			last_mVchg = 1;
            // Any plug value above zero other than AC gets the USB label, so wireless (4) is shown
            // as USB charging.
            if (plugType > 0) {
                statusString = statusString + " " +
                        res.getString((plugType == BatteryManager.BATTERY_PLUGGED_AC)
                                ? R.string.battery_info_status_charging_ac
                                : R.string.battery_info_status_charging_usb);
            }
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            statusString = res.getString(R.string.battery_info_status_discharging);
			last_mVchg = 0;
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            statusString = res.getString(R.string.battery_info_status_not_charging);
			last_mVchg = 0;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            statusString = res.getString(R.string.battery_info_status_full);
			last_mVchg = 0;
        } else {
            statusString = res.getString(R.string.device_info_default);
			last_mVchg = 0;
        }
		last_mBatt_status = statusString;
        return statusString;
    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the text views and cached fields change here; the verdict is recomputed on the
            // next poll, at most 2 s later.
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {                
                plug_type.setText(getString(R.string.plug_type_title) + " " + getBattPluggedType(getResources(), intent));
                batt_status.setText(getString(R.string.batt_status_title) + " " + getBatteryStatus(getResources(), intent));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        sky_ctrl_drv = new Sky_ctrl_drv();
		// The handler exists before onResume sends it the first message.
		mHandler = new MyHandler(this);
        setContentView(R.layout.charger_monitor_test);
        plug_type = (TextView)findViewById(R.id.plug_type);
        batt_status = (TextView)findViewById(R.id.batt_status);
        ibattcurr = (TextView)findViewById(R.id.i_battcurr);
        flag = (TextView)findViewById(R.id.flag);
        
        mRes = getResources();
        
        if(sUnknown == null){
        	sUnknown = mRes.getString(R.string.device_info_default);
        }

		// The monitor is started and read once here so the views have values before the first
		// poll; onResume repeats the same steps.
		sky_ctrl_drv.native_ChargerMonitor_start();
		sky_ctrl_drv.native_ChargerMonitor_update();
		update_charger();
     }

    @Override
    protected void onResume(){
        super.onResume();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state straight away.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

	    // Starts the poll loop at once; each message 500 schedules the next one 2000 ms later.
	    mHandler.sendEmptyMessage(500);
	    sky_ctrl_drv.native_ChargerMonitor_start();
		sky_ctrl_drv.native_ChargerMonitor_update();
		update_charger();
    }

    @Override
    public void onPause(){
        super.onPause();
        unregisterReceiver(mBatteryInfoReceiver);
        
        // Removing the queued 500 ends the loop, because only a handled message schedules the
        // next.
        mHandler.removeMessages(500);
	    sky_ctrl_drv.native_ChargerMonitor_stop();

	    // Resetting to -1 makes the current be redrawn on the next update after resuming.
	    last_mIbattcurr = -1;
    }

	protected void onDestroy(){
        super.onDestroy();
		Log.e("ChargerMonitorTest TEST","==== MKS update_charger last_mVchg("+last_mVchg+") last_m_cable_type("+last_m_cable_type+") ==================================\n");
	}

	/**
	 * Holds the activity weakly, so a queued message does not keep it alive; once it is collected,
	 * the message is dropped and the loop stops.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ChargerMonitorTest> mskylabtestchargermonitor;

		public MyHandler(ChargerMonitorTest activity) { 
                mskylabtestchargermonitor = new WeakReference<ChargerMonitorTest>(activity); 
        }

		@Override
		public void handleMessage(Message msg) {

			ChargerMonitorTest ctrlTest = mskylabtestchargermonitor.get();
			if (ctrlTest != null) {
				switch (msg.what) {
					case 500:
						ctrlTest.sky_ctrl_drv.native_ChargerMonitor_update();
						ctrlTest.update_charger();
						sendEmptyMessageDelayed(500, 2000);
						break;
					default:
						break;
				}
			}
    	}
	}

	
	public void update_charger() {
		// The current text is redrawn only when the value changes, but the verdict and the stored
		// value are refreshed on every call.
		if(last_mIbattcurr != sky_ctrl_drv.mIbattcurr){
			last_mIbattcurr = sky_ctrl_drv.mIbattcurr;
	        ibattcurr.setText(getString(R.string.ibattcurr_title) + " " + String.valueOf(last_mIbattcurr));
		}

		String sss;
		// All three must hold, for example charging (1), AC (1) and 450 gives PASS, while 300
		// gives FAIL because the current must be strictly above 300.
		if( last_mVchg > 0 && last_m_cable_type > 0 && last_mIbattcurr > 300 ) {
			sss = "PASS";
			flag.setText(getString(R.string.flag_title) + " " + sss);
			flag.setTextColor(Color.GREEN);

			// Written on every call, so each 2 s poll records the verdict again, 1 for PASS and 0
			// for FAIL.
			mSky_access_nand.Access_nand_int_value(0x10007001, 42, 1);
		} else {		
			sss = "FAIL";
			flag.setText(getString(R.string.flag_title) + " " + sss);
			flag.setTextColor(Color.RED);

			mSky_access_nand.Access_nand_int_value(0x10007001, 42, 0);
		}
	}
}
