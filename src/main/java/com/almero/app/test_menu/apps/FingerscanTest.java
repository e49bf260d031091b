/*
 * Shows a menu of three hardware checks; each row turns from white to blue once its check is done.
 * The fingerprint and rear-touch checks are separate activities, started from a row tap or a
 * volume key, and onActivityResult marks them done by request code. The dome key check is marked
 * done directly in onKeyDown. Around this, it overrides rear_touch, restoring it in onPause, and
 * rear_touch_mode, restoring it in onDestroy. It also turns the fingerscan service's test-code
 * mode on in onResume and off in onDestroy.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.IFingerScanService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.framework.AlmeroDevicePolicyManager;
import com.almero.framework.AlmeroWindow;

import java.util.ArrayList;

public class FingerscanTest extends Activity {
	private int  mMenuIndex;
	private boolean mFinishDomeKeyTest;
	private boolean mFinishFingerSelfTest;
	
	private boolean mFinishBackTouchTest;
	
	Sky_access_nand mSky_accessnand = new Sky_access_nand();	

	private ListView showversionListView;
	private ArrayList<String> items;
	private MyAdapter mMyAdapter;
	private Context mContext;
	private final int MAX_MENU_CNT = 2;
	private Window mWindow;

	/* Backup for Virtual Touch */
	private int OEM_FLAG_INTERCEPT_HOME_KEY = 1;
	private int backupVTouch;
	/**
	 * Starts at -1, equal to TOUCH_MODE_OFF, so if rear_touch_mode cannot be read,
	 * restoreBackTouch leaves the setting alone.
	 */
	private int backupVTouchMode = -1;

	// BackTouch Config_value
	private final int REAR_TOUCH_HARDKEY_MODE = 0x1;	
	private final int REAR_TOUCH_FOCUS_MODE = 0x2;
	private final int TOUCH_MODE_GESTURE = 0x5;
	private final int TOUCH_MODE_FOCUS = 0x6;
	private final int TOUCH_MODE_OFF = -1;
	
	// BackTouch
	private final int TYPE_REAR = 1;
	private ToneGenerator mToneGenerator;
	
	private IFingerScanService mFingerScanService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int i;

		mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);

		mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// Assignment replaces all other window flags with FLAG_SHOW_WHEN_LOCKED alone.
		lp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		mWindow.setAttributes(lp);
		mContext = this;

		/* Backup for Virtual Touch */
		// BackTouch Config_Value Change
		setBackTouch();		

		mMenuIndex = 0;
		setContentView(R.layout.version_layout);
		
		String[] menulist = { 
				"Dome key",
				"FingerPrint",
				"BackTouch"
				};
					
		// Must match menulist's length. The row position then doubles as the test number used by
		// the click listener and getView.
		int menucnt = 3;
		
		showversionListView = (ListView) findViewById(R.id.ListView0);
		items = new ArrayList<String>();
		for (i = 0; i < menucnt; i++)
			items.add(i, menulist[i]);

		mMyAdapter = new MyAdapter(this, android.R.layout.simple_list_item_1,
				items);
		showversionListView.setAdapter(mMyAdapter);
		showversionListView.setOnItemClickListener(swversion);
		mMyAdapter.notifyDataSetChanged(); // it's important for refresh

		// Fetched last in onCreate. onResume and onDestroy call into it and catch only
		// RemoteException.
		mFingerScanService = IFingerScanService.Stub.asInterface(ServiceManager.getService("fingerscan"));
	}
	
	private AdapterView.OnItemClickListener swversion = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			Intent intent = null;

			intent = new Intent();

			// Row 0 (dome key) starts nothing and is marked done only from onKeyDown. Request code
			// 0 is the fingerprint test and 1 the rear-touch test, matching onActivityResult.
			switch (position) {

			case 1:
				intent.setClassName("com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FingerSelfTest");
				startActivityForResult(intent, 0);
				break;
			case 2:
				intent.setClassName("com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FingerTouchTest");
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
				
		Log.v("FingerscanTest", "onActivityResult = " + resultCode + " requestCode = " + requestCode);
		// Marks a test done on return whatever the result code, so backing out of a test also
		// turns its row blue.
		switch (requestCode) 
		{
            case 0:
            	mFinishFingerSelfTest = true;
            	break;
            case 1:
            	mFinishBackTouchTest = true;
            	break;
		}
		mMyAdapter.notifyDataSetChanged(); // it's important for refresh
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
		Log.v("FingerscanTest", "keyCode = " + keyCode);
    	Intent intent = null;		
		intent = new Intent();
		// Volume up and down are shortcuts for rows 1 and 2 with the same request codes. Back
		// calls finish and then falls through to return false.
		switch (keyCode) {
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		Log.v("FingerscanTest", "KEYCODE_VOLUME_UP = " + mMenuIndex);	   	    	
	    			    		
	    		intent.setClassName("com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FingerSelfTest");
				startActivityForResult(intent, 0);
	    		return true;  	    		
	    	case KeyEvent.KEYCODE_BACK:
	    		finish();
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:		
	    		Log.v("FingerscanTest", "KEYCODE_VOLUME_DOWN = " + mMenuIndex);	   	    	
	    			    		
	    		intent.setClassName("com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FingerTouchTest");
				startActivityForResult(intent, 1);
	    		return true;
	    	case KeyEvent.KEYCODE_DPAD_CENTER:
    		// The centre key and key code 255 both count as the dome key. The flag is set, the
    		// list redraws row 0 in blue and a beep plays; then false is returned, so default key
    		// handling still runs.
    		case 255://fingerprint key
	    		Log.v("FingerscanTest", "KEYCODE_KEY_FINGER = " + mMenuIndex);
	    		mFinishDomeKeyTest = true;
	    		mMyAdapter.notifyDataSetChanged();
	    		mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
	    		
        		mSky_accessnand.Access_nand_int_value(0x10007001, 65, 1);
	    		break;
	    	}	    
	    return false;
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	    Log.v("FingerscanTest", "onResume");
	    
		try {
			mFingerScanService.setOnTestCode(true);
		} catch (RemoteException e) {
		}
		
		// Backup for Virtual Touch
		try {
			// Re-read on every resume. A value of 1 is turned off while this screen is in front,
			// and onPause writes the saved value back. If the setting is missing, the previous
			// backup is kept (0 at first) and that is what gets restored.
			backupVTouch = Settings.System.getIntForUser(
					getContentResolver(), 
					"rear_touch", UserHandle.USER_CURRENT);
			
			Log.v("FingerscanTest", "backupVTouch = " + backupVTouch);
			if(backupVTouch == 1)
			// Virtual Touch Active -> Inactive
			Settings.System.putIntForUser(
					getContentResolver(),
					"rear_touch", 0, UserHandle.USER_CURRENT);
	
		} catch (Settings.SettingNotFoundException e) {
		}
		
		// Enabled here and disabled in onPause, so it holds only while the screen is resumed.
		AlmeroWindow.setFingerKeyEnable(mWindow, true);			
	}
	
	@Override
	protected void onPause() {
	    super.onPause(); 

	    Log.v("FingerscanTest", "onPause = " + backupVTouch);
	    AlmeroWindow.setFingerKeyEnable(mWindow, false);	    
	    // Restore Touch Mode for Virtual Touch
	    Settings.System.putIntForUser(
				getContentResolver(), 
				"rear_touch", backupVTouch, UserHandle.USER_CURRENT);
	}
	
	@Override
	protected void onDestroy() {
		// Test-code mode and rear_touch_mode are undone here rather than in onPause, so they stay
		// set while the sub-tests started from this menu run.
		super.onDestroy();
		Log.v("FingerscanTest", "onDestroy");
		
		try {
			mFingerScanService.setOnTestCode(false);
		} catch (RemoteException e) {
		}
		
		// Restore Touch Mode for Back Touch
		restoreBackTouch();
	}
	private class MyAdapter extends ArrayAdapter<String> {

		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);

			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("FingerscanTest", "getView = " + position);
			
			// if convertView is null, inflate new layout
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						android.R.layout.simple_list_item_1, null);
			}

			String str = (String) items.get(position);
			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			textView.setText(str);
			
			Log.v("FingerscanTest", "mFinishDomeKeyTest = " + mFinishDomeKeyTest + " mFinishFingerSelfTest = " + mFinishFingerSelfTest + " mFinishBackTouchTest = " + mFinishBackTouchTest);
			// Rows 0, 1 and 2 map to the dome key, fingerprint and rear-touch flags; blue means
			// done, white means not yet.
			if(position == 0)
			{
				if(mFinishDomeKeyTest)
				{
					textView.setTextColor(Color.BLUE);
				}
				else
				{
					textView.setTextColor(Color.WHITE);
				}
			}
			else if(position == 1)
			{				
				if(mFinishFingerSelfTest)
				{
					textView.setTextColor(Color.BLUE);
				}
				else
				{
					textView.setTextColor(Color.WHITE);
				}
			}
			else if(position == 2)
			{
				if(mFinishBackTouchTest)
				{
					textView.setTextColor(Color.BLUE);
				}
				else
				{
					textView.setTextColor(Color.WHITE);
				}
			}
						
			return convertView;

		}
	}

	// Backup for Virtual Touch
	private void setBackTouch() 
	{		
		// Backup Touch Mode for Back Touch
		try {
			// Stays -1 when the setting is missing. 2 is then written regardless, the same value
			// as REAR_TOUCH_FOCUS_MODE.
			backupVTouchMode = Settings.System.getIntForUser(
					getContentResolver(),
					"rear_touch_mode", UserHandle.USER_CURRENT);
			
		} catch (Settings.SettingNotFoundException e) {
		}	
		Log.v("FingerscanTest", "onCreate backupVTouchMode = " + backupVTouchMode);
		
		Settings.System.putIntForUser(
				getContentResolver(),
				"rear_touch_mode", 2, UserHandle.USER_CURRENT);
	}
	
	private void restoreBackTouch() 
	{
		// Restore Touch mode for BackTouch
		if(backupVTouchMode != TOUCH_MODE_OFF)
		{
			// Runs only when setBackTouch read a value. It writes that value back, then passes a
			// matching mode to the device policy call followed by TOUCH_MODE_OFF: a saved 2 gives
			// 6 then -1, and any other value gives 5 then -1.
			Settings.System.putIntForUser(
					getContentResolver(),
					"rear_touch_mode", backupVTouchMode, UserHandle.USER_CURRENT);
			
			DevicePolicyManager mDPM = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
			
			if(mDPM != null)
				if(backupVTouchMode == REAR_TOUCH_FOCUS_MODE)
				{
					AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_FOCUS);
					AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_OFF);
				}
				else
				{
					AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_GESTURE);
					AlmeroDevicePolicyManager.setTouchMode(mDPM, TYPE_REAR, TOUCH_MODE_OFF);
				}
		}
	}
}
