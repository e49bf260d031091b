/*
 * Shows a list of hardware function tests, starts each test's activity when its row is tapped, and
 * colours each row by its status. ShowList builds one map per visible row (title, intent,
 * texttype) from a fixed table and adjusts it per model name, then marks rows PASS from the index
 * array in the launching intent. A tap marks its row PASS and counts it. On some models the
 * charger test runs for a result that sets PASS or FAIL, and a power-connected broadcast starts it
 * again after a FAIL. The back key returns the index array, the count and a completion flag to the
 * caller, and TestMenuAdapter reads the shared MenuListMap to colour each row.
 */
package com.almero.app.test_menu.apps;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionTestForAuto extends ListActivity  {
	
	public String mModelName;
	
	private static IPowerManager mPM;
	private static Sky_ctrl_drv mSkyCtrlDrv;
	/**
	 * Allocated in onCreate as four null entries.
	 */
	private static String[] Str_Ret;
	
	/**
	 * These are static, so they outlive one instance of the activity within the same process; the
	 * launching intent replaces the index array and count on each ShowList call.
	 */
	private static int nSelFunctionTestMnuNum = 0;
	/**
	 * One flag per visible row position, 1 meaning tested; its length must be at least the number
	 * of shown rows, because both loops index it by row position.
	 */
	private static int[] nSelFunctionTestMnuIndex;
	private static int nSelWifiTestSubMenuNum;
	private static int nSelWifiTestSubMenuIndex[];
	/**
	 * 1 when the tested count equals the number of rows, otherwise 0; returned to the caller on
	 * back.
	 */
	private static int nTestComplete;

	private TestMenuAdapter mTestMnuAdapter;
	/**
	 * Each entry holds "title", "intent" and "texttype"; texttype is NONE, PASS, FAIL or ONGOING,
	 * and the adapter turns it into a colour.
	 */
	private List<Map<String, ?>> MenuListMap;
	/**
	 * A scratch reference shared by several methods and the adapter; it always points at a map
	 * inside MenuListMap, so a put changes that row in place.
	 */
	HashMap MapDataForSetTextColor;

	
	private Intent mIntent;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private IntentFilter  mIntentFilter = new IntentFilter();
	public boolean mflag_KeyTest = false;
	private MediaPlayer mp = null;
	private int iFunctionMenuListLength;
	private int vibOn;
	private Vibrator vib;
	private int ledOn;
	
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	private int media_curr_vol;
	private AudioManager mAudioManager;
	protected int miSoundHapticFeedback;
	/**
	 * Position of the charger row, recorded when it is tapped; the receiver and onActivityResult
	 * use it to find the row.
	 */
	private int mChargingtestPos=0;
	
	/**
	 * Registered in onResume and unregistered in onPause, with a filter holding only
	 * ACTION_POWER_CONNECTED.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Intent charger_intent;
			if(action.equals(Intent.ACTION_POWER_CONNECTED)){
				if (mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
					MapDataForSetTextColor =(HashMap)MenuListMap.get(mChargingtestPos);
					// restart the charger test when a charger is plugged in after a failure
					if (((String)MapDataForSetTextColor.get("texttype")).equalsIgnoreCase("FAIL")) {
						charger_intent = (Intent)MapDataForSetTextColor.get("intent");
						// Request code 7 is the one onActivityResult handles as the charger
						// result.
						startActivityForResult(charger_intent, 7);
					}
				}
			}
		}
	};
	
	
	/**
	 * Table columns are title, package, class, visibility ("NO" hides the row) and the initial
	 * texttype.
	 */
	public void ShowList() {
		
		// Reads ro.build.product and replaces the name onCreate read; the model checks here and in
		// the other methods use this value.
		mModelName = SystemProperties.get("ro.build.product");
		String [][] FunctionTestMenu = {
				{"Sensor", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.SensorTest4648Auto", "YES", "NONE"},
				{"NFC", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.NfcControl4648Test", "NO", "NONE"},
				{"Charging Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.ChargerMonitorTest", "YES", "NONE"},
				{"TouchDrawing", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchPointActTest", "YES", "NONE"},
				{"SDCard", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.SDCardTest", "YES", "NONE"},
				{"Bluetooth", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Bluetooth4648Test", "YES", "NONE"},
				{"WiFi", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Wifi4649_FunctionTestSubMenu", "YES", "NONE"},
		};
		if (mModelName == null) {
			mModelName = "UNKNOWN";
		}
		Log.d("FunctionTestForAuto", "MODEL_NAME=" + mModelName);
		// The WiFi sub-menu state is reset on each call and later passed to the WiFi activity.
		nSelWifiTestSubMenuIndex = new int[10];
		nSelWifiTestSubMenuNum = 0;
		
		iFunctionMenuListLength = FunctionTestMenu.length;

		if (mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
			for (int i = 0; i < iFunctionMenuListLength; i++) {
				if ("NFC".equalsIgnoreCase(FunctionTestMenu[i][0])) {
					FunctionTestMenu[i][3]="NO";
				}
			}
		} else if (mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
			for (int i = 0; i < iFunctionMenuListLength; i++) {
				if ("Charging Test".equalsIgnoreCase(FunctionTestMenu[i][0])) {
					FunctionTestMenu[i][2]="com.almero.app.test_menu.apps.ChargerMonitorTest_2";
				}
			}
		}

		mIntent = getIntent();
		// The caller's index array lines up with visible rows after filtering, not with table
		// rows.
		nSelFunctionTestMnuIndex = mIntent.getIntArrayExtra("nSelIndex");
		nSelFunctionTestMnuNum = mIntent.getIntExtra("nSelNum", 0);
		MenuListMap = new ArrayList();
		mTestMnuAdapter = new TestMenuAdapter(FunctionTestForAuto.this, MenuListMap, 
				R.layout.functest_menu, new String[] {"title"}, new int[] {R.id.text1});
	
		for(int i = 0;i<iFunctionMenuListLength;i++)
		{
			// Rows marked "NO" are skipped. With NFC hidden, the seven table entries give six
			// rows, and "Charging Test" sits at position 1.
			if(FunctionTestMenu[i][3].compareTo("NO") != 0){
				Intent intent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				intent.setClassName(FunctionTestMenu[i][1], FunctionTestMenu[i][2]);
				intent.putExtra("available", 1);
				item.put("title", FunctionTestMenu[i][0]);
				item.put("intent", intent);
				item.put("texttype", FunctionTestMenu[i][4]);
				MenuListMap.add(item);
			}
		}

		// Example: if the caller passes {1,0,1,0,0,0}, rows 0 and 2 start as PASS (blue).
		for(int i = 0; i<MenuListMap.size();i++)
		{
			if(nSelFunctionTestMnuIndex[i] == 1)
			{
				MapDataForSetTextColor =(HashMap)MenuListMap.get(i);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(i, MapDataForSetTextColor);
			}
		}

		// Example: a count of 6 with six visible rows gives nTestComplete = 1.
		if(nSelFunctionTestMnuNum == MenuListMap.size())
			nTestComplete = 1;
		else
			nTestComplete = 0;
			
		setListAdapter(mTestMnuAdapter);

	}
	
	/**
	 * The model name read here is overwritten by ShowList.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModelName = SystemProperties.get("ro.almero.model.name");
		if (mModelName == null) {
			mModelName = "UNKNOWN";
		}
		Log.e("FunctionTestForAuto", "MODEL_NAME=" + mModelName);
		
		ShowList();

		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
		mSkyCtrlDrv = new Sky_ctrl_drv();

		vibOn = 0;
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		ledOn = 0;
		
		Str_Ret = new String[4];
		for(int i=0; i<4; i++)
			Str_Ret[i]=null;
		
		// This filter is used when onResume registers the receiver.
		mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void display_null_function() {
	}
	/**
	 * Shows a short toast with a custom layout announcing the charger pass.
	 */
	private void showChargerToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.charger_toast, 
		               (ViewGroup)   this.findViewById(R.id.charger_custom_toast_layout));
		
		
		TextView text = (TextView) layout.findViewById(R.id.charger_textToShow);
		text.setText("Charger Test PASS");
		
		Toast toast = new Toast(this.getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 0 cancels vibration; any other value vibrates for 0xFFFF ms, that is 65535 ms or about 65.5
	 * seconds.
	 */
	private void playVib(int on) {
		if(on == 0)
			vib.cancel();
		else
			vib.vibrate(0xFFFF);
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Map map = (Map)l.getItemAtPosition(position);

		Intent intent = (Intent)map.get("intent");
		Log.w("<SHDBG>", "position = " +position+" vibOn="+vibOn);
		// The bounds check keeps row lookups within MenuListMap.
		if(position >= 0 && position < MenuListMap.size()){
			HashMap value = (HashMap)MenuListMap.get(position);
			String title = (String)value.get("title");
			

			// ShowList gives every row available = 1, so only an intent without that extra returns
			// here.
			if (intent.getIntExtra("available", 0) == 0) {
				display_null_function();
				return;
			}
			// Only the first tap on a row counts. It marks the row PASS and raises the count once,
			// before the test activity has even run.
			if(nSelFunctionTestMnuIndex[position] == 0)
			{
				nSelFunctionTestMnuIndex[position] = 1;
				nSelFunctionTestMnuNum++;
	
				
				if(nSelFunctionTestMnuNum == MenuListMap.size())
					nTestComplete = 1;
				else
					nTestComplete = 0;
				
				MapDataForSetTextColor =(HashMap)MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);
			}
			
			// No title in the table is "Vibration", so any vibration is stopped on every tap.
			if(!"Vibration".equalsIgnoreCase(title)) {
				vibOn = 0;
				playVib(vibOn);
			}

			if("Sensor".equalsIgnoreCase(title)) {
								
				startActivity(intent);
			}
			else if("NFC".equalsIgnoreCase(title))
			{
				Log.d("FunctionTestActivity", "NFC Function test");
				startActivity(intent);
			}
			else if("Charging Test".equalsIgnoreCase(title)) {
				// For these models the row turns ONGOING (yellow) and the test runs for a result
				// that later sets PASS or FAIL.
				if(mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
					mChargingtestPos = position;
					MapDataForSetTextColor =(HashMap)MenuListMap.get(mChargingtestPos);
					MapDataForSetTextColor.put("texttype", "ONGOING");
					MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);
				    mTestMnuAdapter.notifyDataSetChanged();
					startActivityForResult(intent, 7); 
					
				}
				else {
					startActivity(intent);
				}
			}
			else if("TouchDrawing".equalsIgnoreCase(title)) {
				startActivity(intent);
			}
			else if("SDCard".equalsIgnoreCase(title))
			{
				intent.putExtra("LoopBack", 0);
				startActivity(intent);
			}
			else if("Bluetooth".equalsIgnoreCase(title))
			{
				startActivity(intent);
			}
			else if("WiFi".equalsIgnoreCase(title))
			{
				// Passes the WiFi sub-menu state, a 10-slot array and a count, to the sub-menu
				// activity.
				intent.putExtra("nSelIndex", nSelWifiTestSubMenuIndex);
				intent.putExtra("nSelNum", nSelWifiTestSubMenuNum);
				startActivity(intent);
			}
			else if("AP Connect".equalsIgnoreCase(title))
			{
				startActivity(intent);
			}
						
			// Redraws the rows so that new texttype values show as colours.
			mTestMnuAdapter.notifyDataSetChanged();
		}
		
	}
	
	protected void onResume(){
		super.onResume();
		Log.w("SHPARK", "onResume");
		
		vibOn = 0;
		playVib(vibOn);
		releaseMediaplayer();
		// Saves the current sound-effects setting (default 1) and turns it off while this screen
		// is in front; onPause restores the saved value.
		miSoundHapticFeedback = Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED , 1);
		Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,0);
		registerReceiver(mBroadcastReceiver, mIntentFilter);				
		
	}

	protected void onPause(){
		super.onPause();
		Log.w("SHPARK", "onPause");
		vibOn = 0;
		playVib(vibOn);
		releaseMediaplayer();
		Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,miSoundHapticFeedback);
		unregisterReceiver(mBroadcastReceiver);
	}
	
	public void onStop()
	{
		super.onStop();
		Log.w("SHPARK", "onStop");
		vibOn = 0;
		playVib(vibOn);

		releaseMediaplayer();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		Log.w("SHPARK", "onDestroy");

		vibOn = 0;
		playVib(vibOn);
		releaseMediaplayer();
	   
		// Restores the saved volume, to the music stream for one model and to the ring stream for
		// the others.
		if( mAudioManager != null) {
			if (mModelName.equalsIgnoreCase("ef46l")) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, media_curr_vol, 0);
			} else {
				mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_curr_vol, 0);
			}
		}
	}

	/**
	 * Stops and releases mp, then clears it, so the repeated calls from onPause, onStop and
	 * onDestroy skip it afterwards.
	 */
	private void releaseMediaplayer()
	{
		if(mp != null) {
			Log.w("SHPARK", "Stop");
		    mp.stop();
		    mp.release();
		    mp = null;
	    }
	}

	/**
	 * Back writes the test state into the launching intent and returns it as RESULT_OK. Home is
	 * consumed with bRet left true. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true; // check value for key_down process

		Log.d("FunctionTestActivity", "onKeyDown");

		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				mIntent.putExtra("nSelIndex", nSelFunctionTestMnuIndex);
				mIntent.putExtra("nSelNum", nSelFunctionTestMnuNum);
				mIntent.putExtra("nTestComplete", nTestComplete);
				setResult(RESULT_OK, mIntent);
				finish();
				bRet = super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_HOME:
						
				break;
			default:
				bRet = super.onKeyDown(keyCode, event);
				break;
		}	
		
		return bRet;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("kbkim", "Request Code: " + requestCode);

		switch(requestCode) {
			case 7: //Charger
				Log.e("FunctionTestForAuto", " result + " + resultCode);

				MapDataForSetTextColor =(HashMap)MenuListMap.get(mChargingtestPos);

				if(resultCode == RESULT_OK)
				{
					showChargerToast();  
					Log.e("FunctionTestForAuto", " OK + " + resultCode);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);

				} else {
					Log.e("FunctionTestForAuto", " FAIL + " + resultCode);
					MapDataForSetTextColor.put("texttype", "FAIL");
					MenuListMap.set(mChargingtestPos, MapDataForSetTextColor);
				}

				mTestMnuAdapter.notifyDataSetChanged();
				break;

			default:
				break;

		}
	}

	/**
	 * super.getView binds the title to text1. The colour then comes from texttype: NONE white,
	 * PASS blue, FAIL red, ONGOING yellow, anything else gray. The row is looked up in the outer
	 * MenuListMap by position, the same list the adapter was built on.
	 */
	public  class TestMenuAdapter extends SimpleAdapter {

		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView)view.findViewById(R.id.text1);

			String TextColor;
			
			MapDataForSetTextColor =(HashMap)MenuListMap.get(position);
			TextColor = (String)MapDataForSetTextColor.get("texttype");

			if(TextColor.equalsIgnoreCase("NONE"))
			{
				tv.setTextColor(Color.WHITE);
			}
			else if(TextColor.equalsIgnoreCase("PASS"))
			{
				tv.setTextColor(Color.BLUE);
			}
			else if(TextColor.equalsIgnoreCase("FAIL"))
			{
				tv .setTextColor(Color.RED);
			}else if(TextColor.equalsIgnoreCase("ONGOING"))
			{
				tv .setTextColor(Color.YELLOW);
			}else
			{
				tv .setTextColor(Color.GRAY);
			}

			return view;
		}
	}

}
