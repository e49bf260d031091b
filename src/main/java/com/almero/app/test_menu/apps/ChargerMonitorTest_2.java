/*
 * Runs a charger check screen whose result is decided by the battery state. On resume it listens
 * for battery-changed broadcasts, and update_charger decides the test from the first one it
 * receives. It reduces the broadcast to a charging flag (getBatteryStatus) and a cable type
 * (getBattPluggedType). It shows PASS only when both are nonzero, calls Sky_access_nand with 1 or
 * 0, sets the activity result and finishes. The native charger monitor is started and updated in
 * onCreate and stopped in onDestroy, while each CHARGER_UPDATE message MyHandler handles runs a
 * native update and test_count, and schedules the next message LOOP_DELAY ms later.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public
class ChargerMonitorTest_2 extends
		Activity {
	/**
	 * Delay in ms between handler rounds; with the limit in test_count, the fifth round, about 8 s
	 * after the first, fails the test.
	 */
	private static final long LOOP_DELAY	= 2000;
	/**
	 * Message code for MyHandler, not a time value.
	 */
	private static final int CHARGER_UPDATE	= 500;
	private Handler mHandler;
	private Resources mRes;
	private TextView flag;
	private Map<Integer, String> maps = new HashMap<Integer, String>();
	/**
	 * Handler rounds so far; test_count fails the test once this exceeds 4.
	 */
	private int callCount;
	private Sky_ctrl_drv sky_ctrl_drv;
    private Sky_access_nand mSky_access_nand = new Sky_access_nand();
    
    
	/**
	 * charging상태 조사 함수
	 */
	public int getBattPluggedType(Resources res, Intent batteryChangedIntent)
	{
		// Stays 0 unless EXTRA_PLUGGED is AC or USB, so any other plug value falls through as 0
		// just like no cable.
		int last_m_cable_type = 0;
		
		int cabletype				= 0;
		
		cabletype	= batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		
		if (cabletype == BatteryManager.BATTERY_PLUGGED_AC)//TACCable
		{
			last_m_cable_type	= BatteryManager.BATTERY_PLUGGED_AC;
		}
		else if (cabletype == BatteryManager.BATTERY_PLUGGED_USB)//UsbCable
		{
			last_m_cable_type	= BatteryManager.BATTERY_PLUGGED_USB;
		}
		else if (cabletype == 0)//NoneCable
		{
			last_m_cable_type	= 0;
		}
		return last_m_cable_type;
	}

	/**
	 * Returns 1 only for BATTERY_STATUS_CHARGING; full, discharging, not charging and unknown (the
	 * default when the extra is absent) all give 0, so a full battery on a cable also fails in
	 * update_charger.
	 */
	public int getBatteryStatus(Resources res, Intent batteryChangedIntent)
	{
		int last_mVchg;
		
		int BatteryStatus = 0;
		
		batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		

		BatteryStatus = batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		
		if (BatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING)
		{
			last_mVchg	= 1;
		}
		else if (BatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING)
		{
			last_mVchg	= 0;
		}
		else if (BatteryStatus == BatteryManager.BATTERY_STATUS_FULL)
		{
			last_mVchg	= 0;
		}
		else if (BatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
		{
			last_mVchg	= 0;
		}
		else
		{
			last_mVchg = 0;
		}		
		
		return  last_mVchg;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		sky_ctrl_drv = new Sky_ctrl_drv();
		// MyHandler keeps only a weak reference, so delayed messages waiting in the queue do not
		// hold the activity.
		mHandler =  new MyHandler(this);
	    // requestWindowFeature has to run before setContentView, or the platform throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.charger_monitor_test_2);
		
		flag = (TextView) findViewById(R.id.flag);
		
		mRes = getResources();
		
		flag.setText("Start");
		flag.setTextColor(Color.RED);
		
		// sUnknown is static, so only the first instance in the process reads it from resources.
		if (sUnknown == null) {
            sUnknown = mRes.getString(R.string.device_info_default);
        }
		// The native monitor is started before the first update; onDestroy stops it.
		sky_ctrl_drv.native_ChargerMonitor_start();
        
        sky_ctrl_drv.native_ChargerMonitor_update();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// ACTION_BATTERY_CHANGED is sticky, so the current battery intent is delivered right after
		// registering and update_charger normally runs at once.
		registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	} 
	@Override
	public void onPause()
	{
		super.onPause();

		// Paired with the registration in onResume, so no broadcast reaches update_charger while
		// paused.
		unregisterReceiver( mBatteryInfoReceiver );
	} 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	    sky_ctrl_drv.native_ChargerMonitor_stop();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// Every key is reported as handled, so keys other than Back do nothing here.
		boolean rtn_value	= true;

		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
				// The Uri only labels the result intent; the caller sees RESULT_CANCELED.
				Uri mUri = Uri.parse("content://"+"Charging Test Cancel!!"); //값예시
				Intent resultIt = new Intent(null, mUri);
				setResult(RESULT_CANCELED, resultIt);
				finish();
				break;
			default:
				break;
		}
		return rtn_value;
	}
	public void test_count() {
		callCount++;
		if (callCount > 4 ) {			
			flag.setText("Fail");
			flag.setTextColor(Color.RED);
			// Passes 0 as the last argument, as the fail branch of update_charger does; its pass
			// branch passes 1.
			mSky_access_nand.Access_nand_int_value(0x10007001, 42, 0);
			Uri mUri = Uri.parse("content://"+"Charging Test Cancel!!"); //값예시
			Intent resultIt = new Intent(null, mUri);
			setResult(RESULT_CANCELED, resultIt);
			finish();
		}
	}
	public void update_charger(Intent intent) {
		Uri mUri = Uri.parse("content://"+"Charging Test Result!!"); //값예시
		Intent resultIt = new Intent(null, mUri);

		int mVchg = 0;			// charger 동작 flag
		int mCableType = 0;		//케이블 삽입 flag
		
		mVchg			= getBatteryStatus(getResources(), intent);
		mCableType		= getBattPluggedType(getResources(), intent);
		
		Log.i("ChargerMonitorTest TEST","=====mVchg : " + mVchg + "mCableType : " + mCableType +  "\n");

		// Both must hold, e.g. CHARGING on USB gives mVchg 1 and mCableType 2 and passes, while
		// CHARGING with no cable gives mCableType 0 and fails.
		if (mVchg > 0 && (mCableType > 0 )) {			
			flag.setText("PASS");
			flag.setTextColor(Color.GREEN);
			mSky_access_nand.Access_nand_int_value(0x10007001, 42, 1);
			setResult(RESULT_OK, resultIt);	
			finish();
		}

		else {
			// Both branches finish, so the first battery broadcast after resume decides the
			// result.
			flag.setText("Fail");
			flag.setTextColor(Color.RED);
			mSky_access_nand.Access_nand_int_value(0x10007001, 42, 0);
			setResult(RESULT_CANCELED, resultIt);		
			finish();
		}		
	}
	
	/** charger 감지 브로드케스트 모듈 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(
				Context context,
				Intent intent) {
			String action = intent.getAction();

			// Checks the action even though the filter registers only this one.
			if( Intent.ACTION_BATTERY_CHANGED.equals(action) )
			{
				update_charger(intent);
			}
		}
	};
	static private String sUnknown;
	private static class MyHandler extends Handler
  {
      private WeakReference<ChargerMonitorTest_2> mskylabtestchargermonitor;
      public MyHandler(ChargerMonitorTest_2 activity) {
    	  mskylabtestchargermonitor = new WeakReference<ChargerMonitorTest_2>(activity);
      }
      @Override
      public void handleMessage(Message msg) {
    	  // A null reference means the activity is gone; the message is dropped and no further
    	  // round is scheduled.
    	  ChargerMonitorTest_2 activity = mskylabtestchargermonitor.get();
          if (activity != null) {
              switch (msg.what)
              {                      
          		case CHARGER_UPDATE:
          			activity.sky_ctrl_drv.native_ChargerMonitor_update();
          			activity.test_count();
          			// Each round schedules the next one, LOOP_DELAY ms later.
          			sendEmptyMessageDelayed(CHARGER_UPDATE, LOOP_DELAY);
          			break;
              }
          }
      }
  }
}
