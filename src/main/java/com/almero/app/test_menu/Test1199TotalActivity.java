/*
 * Drives a hardware test menu screen. It builds a list of tests whose availability depends on the
 * build product property, colors each row by a result tag, and runs the chosen test in one of two
 * ways: by launching another activity, or in place (vibrator, LEDs, speaker or receiver sound,
 * screen off, OTG check). Each row's state lives in a map inside MenuListMap, whose "texttype"
 * value the adapter turns into a text color, while static counters track which rows were tried.
 * Clicks, the lid broadcast, the OTG uevent and activity results all update these same maps and
 * then notify the adapter. ShowList must run before anything that reads mModelName, and onDestroy
 * switches vibration, LEDs, flash, audio and the wake lock back off.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.IPowerManager;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UEventObserver;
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

import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;
import com.almero.framework.AlmeroIPowerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List screen whose rows come from ShowList; the row index in MenuListMap is the key shared by
 * nSelTotalMenuIndex, mHallIC_Position and mOtgTestPosition.
 */
public class Test1199TotalActivity extends ListActivity {

	/**
	 * Adapter over MenuListMap; every change to a row's "texttype" needs notifyDataSetChanged on
	 * it before the color is redrawn.
	 */
	private TestMenuAdapter mTestMnuAdapter;
	/**
	 * One map per shown row, holding "title", "intent" (the Intent to launch) and "texttype"
	 * (NONE, PASS, FAIL, ONGOING or another value shown gray).
	 */
	private List<Map<String, ?>> MenuListMap;
	/**
	 * 1 when nSelTotalMenuNum equals the row count minus one, otherwise 0; recomputed whenever a
	 * row is counted and cleared on reset.
	 */
	private static int nTestComplete;
	/**
	 * Per-row flag, 0 or 1, marking a row as already counted; sized to the full table in ShowList,
	 * so it has at least as many slots as there are shown rows.
	 */
	private static int[] nSelTotalMenuIndex;
	/**
	 * Number of rows flagged through the counting path; the last row and the Hall IC row are never
	 * counted by a click.
	 */
	private static int nSelTotalMenuNum;
	private int iTotalMenuListLength;
	private int vibOn;
	private int flashledOn;
	/**
	 * LED click counter; playLed reduces it modulo led_num_size + 1 to pick the step, so it can
	 * grow past the number of steps.
	 */
	private static int led_counter = 0;
	/**
	 * One-hot bit for the current LED step: 0 for step 0, otherwise 1 shifted left by step minus
	 * one.
	 */
	private static int led_mask = 0;
	/**
	 * Number of LED steps before the LED row turns PASS; set per model group in onCreate.
	 */
	private static int led_num_size = 1;
	/**
	 * Becomes true after the key test once returns RESULT_OK; after that, failing results no
	 * longer undo the row.
	 */
	public boolean mflag_KeyTest = false;
	/**
	 * List index of the Hall IC row, or -1 while that row is not shown; the lid broadcast uses it
	 * to mark the row PASS.
	 */
	public static int mHallIC_Position = -1;

	private boolean bIsSpeaker;
	private Camera mCamera = null;
	private Camera.Parameters mCameraParams = null;
	PowerManager pwrmgr;
	PowerManager.WakeLock mWL = null;
	private Vibrator vib;
	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;
	private ToneGenerator mToneGenerator = null;
	private static Sky_ctrl_drv mSkyCtrlDrv;
	private static IPowerManager mPM;
	private int media_max_vol;
	private int media_curr_vol;
	private int nStreamType;
	/**
	 * True between playSound raising a stream to maximum and releaseMediaplayer restoring
	 * media_curr_vol, so the volume is restored only once.
	 */
	private boolean mVolumeSaved = false;
	BroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Shared scratch reference to whichever row map is being edited; many methods overwrite it, so
	 * it never holds state between calls.
	 */
	HashMap MapDataForSetTextColor;
	public String mModelName;
	/**
	 * Set by the first Back press and cleared in onResume, so Back leaves the screen only on the
	 * second press.
	 */
	private boolean mIsBackButtonTouched = false;
	/**
	 * 1 once the OTG uevent reports a connected host device; the handler marks the OTG row PASS
	 * only in that case.
	 */
	private int mOtgTestResult = 0;
	private int mOtgTestPosition = 0;
	/**
	 * True while mOTGUEventObserver is observing, so stopObserving is called only once, whichever
	 * path ends the test.
	 */
	private boolean OTGObserverFlag = false;

	Sky_access_nand mSky_access_nand = new Sky_access_nand();

	/**
	 * Runs on the observer's own thread, so it only records the result and posts a message; the
	 * row update happens in updateTextViewHandler.
	 */
	private final UEventObserver mOTGUEventObserver = new UEventObserver() {
	        @Override
		public void onUEvent(UEventObserver.UEvent event) {
			Log.d("Test1199TotalActivity", "USB UEVENT: " + event.toString());

			String SwitchName = event.get("SWITCH_NAME");
			String SwitchState = event.get("SWITCH_STATE");
			// Events without both keys are ignored, and a non-numeric state is swallowed by the
			// catch below.
			if ((SwitchName != null) && (SwitchState != null)) {
				try {
					int nSwitchState = Integer.parseInt(SwitchState);
					// Only the dev_configuration switch reaching state 1 counts; for example
					// SWITCH_STATE "0" does nothing and the observer keeps waiting.
					if ("dev_configuration".equals(SwitchName) && (nSwitchState == 1)) {
						Message msg = updateTextViewHandler.obtainMessage();
						Log.d("Test1199TotalActivity", "Host Dev connected\n" );
						mOtgTestResult = 1;
						updateTextViewHandler.sendMessage(msg);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
	};

	/**
	 * Created during field initialization, so it is bound to the thread that builds the activity,
	 * and handleMessage runs there and can touch the list safely.
	 */
	private Handler updateTextViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Case 1 stops observing, marks the OTG row PASS, records 1 through mSky_access_nand
			// and shows the toast; any other value records 0 instead.
			switch(mOtgTestResult) {
				case 1:
				{
                                    if(OTGObserverFlag) {
                                	mOTGUEventObserver.stopObserving();
					Log.d("Test1199TotalActivity", "Stop OTG UEvent Observing!\n");
                                	OTGObserverFlag = false;
                                     }
					MapDataForSetTextColor = (HashMap) MenuListMap.get(mOtgTestPosition);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
					// Required here because this path runs outside onListItemClick, which would
					// otherwise do the notify.
					mTestMnuAdapter.notifyDataSetChanged();
					mSky_access_nand.Access_nand_int_value(0x10007001,0x2B,1);
                                        showOTGToast();
					break;
				}
				default:
					mSky_access_nand.Access_nand_int_value(0x10007001,0x2B,0);
					break;
			}
		}
	};

	/**
	 * Builds the menu table, applies per-model availability, turns every row not marked "NO" into
	 * a list item with a launch Intent, and installs the adapter.
	 */
	public void ShowList() {
		String strKeyClassName = "com.almero.app.test_menu.apps.function.Func_KeyTest_Without_Querty";
		String strSoundClassName;
		String[][] Test1199TotalMenu;
		// The build product property selects the key test class, the sound class, which rows
		// appear, and later the LED and OTG behavior.
		mModelName = SystemProperties.get("ro.build.product");
		if (mModelName == null) {
			mModelName = "UNKNOWN";
		}

		// The first matching model group wins; any other product keeps the default key test class
		// set above.
		if (mModelName.equalsIgnoreCase("starq")) {
			strKeyClassName = "com.almero.app.test_menu.apps.function.Func_KeyTest";
		} else if (mModelName.equalsIgnoreCase("EF59S")||mModelName.equalsIgnoreCase("EF59K")||mModelName.equalsIgnoreCase("EF59L")) {
			strKeyClassName = "com.almero.app.test_menu.apps.Keytest_1199";
		} else if (mModelName.equalsIgnoreCase("EF60S")||mModelName.equalsIgnoreCase("EF61K")||mModelName.equalsIgnoreCase("EF62L")) {
			strKeyClassName = "com.almero.app.test_menu.apps.Keytest_1199_ef60";
		} else if (mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l")) {
			strKeyClassName = "com.almero.app.test_menu.apps.Keytest_1199_ef63";
		} else if (mModelName.equalsIgnoreCase("ef65s")) {
			strKeyClassName = "com.almero.app.test_menu.apps.Keytest_1199_ef65s";
		}

		if (mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l"))
		{
			strSoundClassName = "com.almero.app.test_menu.apps.function.Func_MenuSoundTest";
		} else {
			strSoundClassName = "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_MicTest";
		}

		// Rows without a package or class (Vibration, LED, Initial, LCD Off, Hall IC) are handled
		// in place by onListItemClick and never launch their Intent.
		String[][] Test1199MenuList = { // Name, package, class, available, result

				 {"Main LCD Test","com.almero.app.test_menu", "com.almero.app.test_menu.apps.LcdTest", "YES", "NONE"},
				 {"Touch Self Test","com.almero.app.test_menu", "com.almero.app.test_menu.apps.TouchAutoCheck_reference", "YES", "NONE"},
				 {"Touch Test","com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchPointActTest", "YES", "NONE"},
				 {"Key test","com.almero.app.test_menu",
					strKeyClassName,
					"YES", "NONE"},
				 {"Sensor","com.almero.app.test_menu", "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SensorTest", "YES", "NONE"},
				 {"Speaker","com.almero.app.test_menu",
						 "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top", "NO", "NONE"},

				 {"Vibration", "", "", "YES", "NONE"},// special case

				 {"Receiver","com.almero.app.test_menu",
						 "com.almero.app.test_menu.apps.jig_FuncTest.jig_FuncTest_SpeakerTest_top", "YES", "NONE"},
				 {"Voice","com.almero.app.test_menu",
						 strSoundClassName, "YES", "NONE"},

				 {"LED", "", "", "YES", "NONE"},// special case

				 {"Otg","com.almero.app.test_menu",
						 "com.almero.app.test_menu.apps.OtgTest4648", "NO", "NONE"},
				 { "Earphone Test", "com.almero.app.test_menu",
					"com.almero.app.test_menu.apps.function.Func_EarphoneTest", "NO", "NONE" },

				 {"USB3.0","com.almero.app.test_menu",
						 "com.almero.app.test_menu.apps.USB30Test1199", "NO", "NONE"},
				 {"Initial", "", "", "YES", "NONE"},
				 {"LCD Off", "", "", "YES", "NONE"},
				 {"Hall IC", "", "", "NO", "NONE"},

		};
		// Same array object, not a copy, so the availability changes below edit Test1199MenuList
		// itself.
		Test1199TotalMenu = Test1199MenuList;
		iTotalMenuListLength = Test1199TotalMenu.length;

		// Overrides only column 3, the availability flag, for the named rows of each model group;
		// rows not named keep their table default.
		for ( int count = 0 ; count < iTotalMenuListLength ; count++ ) {
			if (mModelName.equalsIgnoreCase("ef59s") || mModelName.equalsIgnoreCase("ef59k") || mModelName.equalsIgnoreCase("ef59l")) {
				if ("Earphone Test".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}else if ("Hall IC".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "NO";
				}else if ("Vibration".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "NO";
				}else if ("Receiver".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "NO";
				}else if ("Otg".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}
			}

			if (mModelName.equalsIgnoreCase("ef60s") || mModelName.equalsIgnoreCase("ef61k") || mModelName.equalsIgnoreCase("ef62l")) {
				if ("Hall IC".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}else if ("Otg".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}
			}

			if (mModelName.equalsIgnoreCase("ef63s") || mModelName.equalsIgnoreCase("ef63k") || mModelName.equalsIgnoreCase("ef63l")) {
				if ("Otg".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}else if ("Receiver".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "NO";
				}else if ("Hall IC".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}
			}

			if (mModelName.equalsIgnoreCase("ef65s")) {
				if ("Otg".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					Test1199TotalMenu[count][3] = "YES";
				}
			}
		}

		// Sized to the full table, not to the shown rows, so it is always large enough for any
		// list index.
		nSelTotalMenuIndex = new int[iTotalMenuListLength];
		nSelTotalMenuNum = 0;
		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap,
				R.layout.functest_menu, new String[] { "title" },
				new int[] { R.id.text1 });
		for (int count = 0; count < iTotalMenuListLength; count++) {
			// Only rows flagged exactly "NO" are left out; any other value, such as "YES", is
			// shown.
			if (Test1199TotalMenu[count][3].compareTo("NO") != 0) {
				Intent submenuIntent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				submenuIntent.setClassName(Test1199TotalMenu[count][1], Test1199TotalMenu[count][2]);
				// Every shown row's Intent carries "available" = 1.
				submenuIntent.putExtra("available", 1);

				// Speaker and Voice activities get IsSpeaker true and Receiver gets false; the
				// other rows get no such extra.
				if ((Test1199TotalMenu[count][0].compareTo("Speaker") == 0) || (Test1199TotalMenu[count][0].compareTo("Voice") == 0)) {
					submenuIntent.putExtra("IsSpeaker", true);
				} else if (Test1199TotalMenu[count][0].compareTo("Receiver") == 0) {
					submenuIntent.putExtra("IsSpeaker", false);
				}
				item.put("title", Test1199TotalMenu[count][0]);
				item.put("intent", submenuIntent);
				item.put("texttype", Test1199TotalMenu[count][4]);
				MenuListMap.add(item);
				if ("Hall IC".equalsIgnoreCase(Test1199TotalMenu[count][0])) {
					// The index is taken after the add, so it is the new row's position in
					// MenuListMap, not its index in the table.
					mHallIC_Position = MenuListMap.size() - 1; //array start with 0..
				}
			}
		}
		// The counter was just reset to 0, so this sets completion only when the list has exactly
		// one row.
		if ( nSelTotalMenuNum == MenuListMap.size()-1 ) {
			nTestComplete = 1;
		} else {
			nTestComplete = 0;
		}
		setListAdapter(mTestMnuAdapter);
	}

	/**
	 * ShowList runs first because the LED setup below reads mModelName, which ShowList assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	ShowList();
	pwrmgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
	mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

	if (pwrmgr != null) {
		// A full wake lock held for the whole life of the screen; onDestroy releases it.
		mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Test1199TotalActivity");
				mWL.acquire();
	}

	mSkyCtrlDrv = new Sky_ctrl_drv();

	vibOn = 0;
	vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

	IntentFilter filter = new IntentFilter();
	filter.addAction("android.intent.action.LID_STATE");
	// On each lid state broadcast, marks the Hall IC row PASS and counts it once; the per-row flag
	// stops later broadcasts from counting it again.
	mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		Log.e("Test1199TotalActivity", "LID_STATE Broadcast Receiver: " + mHallIC_Position);
		// A Hall IC row at index 0, or no Hall IC row (-1), is never marked by this receiver.
		if (mHallIC_Position > 0) {
			if ( nSelTotalMenuIndex[mHallIC_Position] == 0) {
			nSelTotalMenuIndex[mHallIC_Position] = 1;
			nSelTotalMenuNum++;
			if ( nSelTotalMenuNum == MenuListMap.size()-1 ) {
				nTestComplete = 1;
			} else {
				nTestComplete = 0;
			}
			Log.e("Test1199TotalActivity","[onCreate] nSelTotalMenuNum: " + nSelTotalMenuNum +
						", MenuListMap.size(): " + MenuListMap.size());

			MapDataForSetTextColor = (HashMap) MenuListMap.get(mHallIC_Position);
			MapDataForSetTextColor.put("texttype", "PASS");
			MenuListMap.set(mHallIC_Position, MapDataForSetTextColor);
			mTestMnuAdapter.notifyDataSetChanged();
			}
		}
	}
	};
	registerReceiver(mBroadcastReceiver, filter);

	// For the first two model groups the counter starts at 0 with four steps; playLed(0) then
	// takes the case logged as menu/back LED on, and the other groups start at step 0, the LED-off
	// branch.
	led_counter = 0;
	if (mModelName.equalsIgnoreCase("ef59s")||mModelName.equalsIgnoreCase("ef59k")||mModelName.equalsIgnoreCase("ef59l")||
		mModelName.equalsIgnoreCase("ef60s")||mModelName.equalsIgnoreCase("ef61k")||mModelName.equalsIgnoreCase("ef62l")) {
		led_num_size = 4;
		playLed(led_counter);
	} else if ((mModelName.equalsIgnoreCase("ef63s"))||(mModelName.equalsIgnoreCase("ef63k"))||(mModelName.equalsIgnoreCase("ef63l"))) {
		led_num_size = 1;
		playLed(led_counter);
	} else if (mModelName.equalsIgnoreCase("ef65s")) {
		led_num_size = 1;
		playLed(led_counter);
	}

	flashledOn = 0;
	mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-arms the two-press Back behavior each time the screen comes to the front.
		mIsBackButtonTouched = false;
		// For one model group, switches the cover Hall IC GPIO on (command 10) and broadcasts
		// FLIP_CLOSE mode TRUE; onPause undoes both with command 11 and mode FALSE.
		if (mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l")) {
			Log.d("Test1199TotalActivity", "onResume() : set cover Hall IC enable");
			mSkyCtrlDrv.Sky_ctrl_gpio_switch(10);

			Log.d("Test1199TotalActivity", "onResume() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = TRUE");
			Intent intent = new Intent("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
			intent.putExtra("mode", "TRUE");
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l")) {
			Log.d("Test1199TotalActivity", "onPause() : set cover Hall IC disable");
			mSkyCtrlDrv.Sky_ctrl_gpio_switch(11);

			Log.d("Test1199TotalActivity", "onPause() : send broadcast ACTION_EXCEPT_FLIP_CLOSE mode = FALSE");
			Intent intent = new Intent("com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE");
			intent.putExtra("mode", "FALSE");
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWL != null) {
			mWL.release();
		}
		// Restores any raised stream volume; this must come before mAudioManager is set to null,
		// because releaseMediaplayer restores volume only while it is non-null.
		releaseMediaplayer();

		if (mAudioManager != null) {
		    mAudioManager = null;
		}

		if(OTGObserverFlag) {
			mOTGUEventObserver.stopObserving();
			Log.d("Test1199TotalActivity", "Stop OTG UEvent Observing!\n");
			OTGObserverFlag = false;
		}

		//close activity, all device off.
		vibOn = 0;
		playVib(vibOn);
		// For the first two model groups, counter 4 with four steps gives 4 % 5 = 4, which
		// playLed_ef59 handles as all LEDs off; other models use counter 0, step 0, the LED-off
		// branch.
		if (mModelName.equalsIgnoreCase("EF59S")||mModelName.equalsIgnoreCase("EF59K")||mModelName.equalsIgnoreCase("EF59L")||
			mModelName.equalsIgnoreCase("EF60s")||mModelName.equalsIgnoreCase("EF61K")||mModelName.equalsIgnoreCase("EF62L")) {
			led_counter = 4;
			playLed(led_counter);
		} else {
			led_counter = 0;
			playLed(led_counter);
		}

		flashledOn = 0;
		flashLED(flashledOn);
	}

	/**
	 * Inflates the otg_toast layout, sets its text to the OTG pass message and shows it as a short
	 * custom toast.
	 */
	public void showOTGToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.otg_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));

		TextView textToShow = (TextView)layout.findViewById(R.id.textToShow);
		textToShow.setText("OTG Test PASS");

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Reads the dev_configuration switch state from sysfs. "0" means no host device yet: start
	 * watching uevents and mark the row FAIL until an event marks it PASS. Any other state marks
	 * it PASS at once.
	 */
	public void startOTGTestFunction(int position) {
		Log.d("Test1199TotalActivity", "start OTGTest Function!!");

		mOtgTestPosition = position;

		try{
			// readTextFile with limit 0 reads the whole file; trim drops the newline so the
			// comparison with "0" can match.
			String state = FileUtils.readTextFile(new File("/sys/devices/virtual/switch/dev_configuration/state"), 0, null).trim();

			if("0".equals(state)) {
				// The flag keeps a second click from starting a second observation while one is
				// active.
				if(!OTGObserverFlag) {
				        mOTGUEventObserver.startObserving( "DEVPATH=/devices/virtual/switch/dev_configuration");
				        Log.d("Test1199TotalActivity", "Start OTG UEvent Observing!\n");
				        OTGObserverFlag = true;
				}
				mSky_access_nand.Access_nand_int_value(0x10007001,0x2B,0);
				MapDataForSetTextColor = (HashMap) MenuListMap.get(mOtgTestPosition);
				MapDataForSetTextColor.put("texttype", "FAIL");
				// The list is not notified here; onListItemClick notifies after this method
				// returns.
				MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
			} else {
				mSky_access_nand.Access_nand_int_value(0x10007001,0x2B,1);
				showOTGToast();
				MapDataForSetTextColor = (HashMap) MenuListMap.get(mOtgTestPosition);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
			}
		}catch(IOException e) {
			Log.d("Test1199TotalActivity", "IOException "+ e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item is the same map object held in MenuListMap, so the Intent read here
		// is the stored one.
		Map<String, Object> mMap = (Map<String, Object>) l.getItemAtPosition(position);
		String title;
		Intent intent = (Intent) (mMap.get("intent"));
		if ((position >= 0) && (position < MenuListMap.size())) {
			// The last row is never counted, which is why completion compares the count with size
			// minus one.
			if (position != MenuListMap.size() - 1)
			{
				if ( nSelTotalMenuIndex[position] == 0 ) {
				// it is not selected position, just perform it.
					if (position != mHallIC_Position) {
					nSelTotalMenuIndex[position] = 1;
					nSelTotalMenuNum++;
					if ( nSelTotalMenuNum == MenuListMap.size()-1 ) {
						nTestComplete = 1;
					} else {
						nTestComplete = 0;
					}
					Log.e("Test1199TotalActivity","[onListItemClick] nSelTotalMenuNum: " + nSelTotalMenuNum
									+ ", MenuListMap.size(): " + MenuListMap.size());
					}
				}
			}

			// Extras accumulate on the stored Intent, so the same extra is simply overwritten on
			// each click.
			intent.putExtra("WhoStartedThisAtivity", "##1199");

			Log.e("Test1199TotalActivity","position = "+position+"iTotalMenuListLength = "+iTotalMenuListLength);
			// Any playing sound stops and its volume is restored before the next action, so
			// speaker and receiver sounds last only until the next click.
			releaseMediaplayer();

			title = (String) (((HashMap)MenuListMap.get(position)).get("title"));

			//process intent button
			if ((title.equalsIgnoreCase("Vibration"))) {
				nSelTotalMenuIndex[position] = 1;
				MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);

				if (vibOn == 0) {
					vibOn = 1;
				} else {
					vibOn = 0;
				}
				playVib(vibOn);
			} else if ((title.equalsIgnoreCase("Speaker"))) {
				// Plays through the ring stream with a looping file, then clears bIsSpeaker so a
				// later Receiver click uses the voice call stream.
				bIsSpeaker = true;
				nSelTotalMenuIndex[position] = 1;
				MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);

				playSound(bIsSpeaker);
				bIsSpeaker = false;
				vibOn = 0;
				playVib(vibOn);
			} else if ((title.equalsIgnoreCase("Receiver"))) {
				nSelTotalMenuIndex[position] = 1;
				MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);

				// bIsSpeaker is false here, because it starts false and the Speaker branch resets
				// it, so this plays the tone on the voice call stream.
				playSound(bIsSpeaker);
				bIsSpeaker = false;
				vibOn = 0;
				playVib(vibOn);
			} else if ((title.equalsIgnoreCase("LED"))) {
				nSelTotalMenuIndex[position] = 1;
				// One step per click; with four steps the row turns PASS on the fourth click
				// (counter 4 >= 4), with one step on the first.
				led_counter++;
				playLed(led_counter);

				if(led_counter >= led_num_size) {
					MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(position, MapDataForSetTextColor);
				}
				vibOn = 0;
				playVib(vibOn);
			} else if ((title.equalsIgnoreCase("Otg"))) {
				// One model group checks the OTG switch state in place; the others mark PASS at
				// once and launch the OTG activity.
				if (mModelName.equalsIgnoreCase("ef63s")||mModelName.equalsIgnoreCase("ef63k")||mModelName.equalsIgnoreCase("ef63l")
					   || mModelName.equalsIgnoreCase("ef65s")) {
					startOTGTestFunction(position);
				} else {
					MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(position, MapDataForSetTextColor);
					Test1199TotalActivity.this.startActivity(intent);
				}
			} else if ((title.equalsIgnoreCase("Camera Flash"))) {
				nSelTotalMenuIndex[position] = 1;
				MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);

				// Each click toggles the camera torch on or off.
				if (flashledOn == 0) {
					flashledOn = 1;
				} else {
					flashledOn = 0;
				}
				vibOn = 0;
				playVib(vibOn);
				flashLED(flashledOn);
			} else if ((title.equalsIgnoreCase("LCD Off"))) {
				// Turns the backlight off, puts the screen to sleep, then sends touch command
				// 6002; a RemoteException is ignored and the touch command is still sent.
				if (mSkyCtrlDrv != null) {
					nSelTotalMenuIndex[position] = 1;
					MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(position, MapDataForSetTextColor);

					try {
						mSkyCtrlDrv.Sky_Ctrl_Set_Backlight_Cmds("off");
						 AlmeroIPowerManager.sleep_screen(mPM);
					} catch (RemoteException e) {
					}
					mSkyCtrlDrv.Sky_Ctrl_Touch(6002);
				}
				vibOn = 0;
				playVib(vibOn);
			} else if ((title.equalsIgnoreCase("Initial"))) {

				// Resets every row to NONE and clears every row flag, the count and completion, so
				// all rows can be counted again.
				for(int i=0; i<MenuListMap.size(); i++) {
					Log.e("Test1199TotalActivity","i= "+i);
					MapDataForSetTextColor = (HashMap) MenuListMap.get(i);
					MapDataForSetTextColor.put("texttype", "NONE");
					MenuListMap.set(i, MapDataForSetTextColor);
					nSelTotalMenuIndex[i] = 0;
				}

				if(OTGObserverFlag) {
					mOTGUEventObserver.stopObserving();
					Log.d("Test1199TotalActivity", "Stop OTG UEvent Observing!\n");
					OTGObserverFlag = false;
				}

				// Counter 0 gives step 0, which selects each model's initial or off LED state in
				// playLed.
				led_counter = 0;
				playLed(led_counter);
				vibOn = 0;
				playVib(vibOn);
			nSelTotalMenuNum = 0;
			nTestComplete = 0;
			mTestMnuAdapter.notifyDataSetChanged();
			} else if (title.equalsIgnoreCase("Key test")) {
					nSelTotalMenuIndex[position] = 1;
					MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(position, MapDataForSetTextColor);
					mTestMnuAdapter.notifyDataSetChanged();
					vibOn = 0;
					playVib(vibOn);
					// The position travels with the Intent; onActivityResult reads "pos" from the
					// returned data to find the row to undo on failure.
					intent.putExtra("pos", position);

					// Request code 2 is the only code onActivityResult handles.
					startActivityForResult(intent, 2);
			} else if(!"Hall IC".equalsIgnoreCase(title)) {
					nSelTotalMenuIndex[position] = 1;
					MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(position, MapDataForSetTextColor);
					mTestMnuAdapter.notifyDataSetChanged();
					vibOn = 0;
					playVib(vibOn);
					startActivity(intent);
			}

			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * SimpleAdapter that fills R.id.text1 from "title" and colors it by the row's "texttype".
	 */
	public class TestMenuAdapter extends SimpleAdapter {
		public TestMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
			// Reads the row from MenuListMap rather than from the adapter's own copy; both refer
			// to the same list object.
			MapDataForSetTextColor = (HashMap) MenuListMap.get(position);
			String TextColor = (String) MapDataForSetTextColor.get("texttype");

			// NONE is white, PASS blue, FAIL red, ONGOING yellow, and any other tag gray.
			if(TextColor.equalsIgnoreCase("NONE")) {
				tv.setTextColor(Color.WHITE);
			} else if(TextColor.equalsIgnoreCase("PASS")) {
				tv.setTextColor(Color.BLUE);
			} else if(TextColor.equalsIgnoreCase("FAIL")) {
				tv.setTextColor(Color.RED);
			} else if(TextColor.equalsIgnoreCase("ONGOING")) {
				tv.setTextColor(Color.YELLOW);
			} else {
				tv.setTextColor(Color.GRAY);
			}
			return view;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Read before any change, so the Volume Down path can restore it; 127 is used when the
		// setting is missing.
		int mSavedBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS,
				127);

		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// The first Back press is consumed; the second falls through to the default handling.
			if(mIsBackButtonTouched == false) {
				mIsBackButtonTouched = true;
				return true;
			}

			break;

		// Volume Down performs the same full reset as the Initial row, then turns the screen off
		// and on again and sends three touch commands.
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			Log.d("Test1199TotalActivity", "LCD Init...");

			for(int i=0; i<MenuListMap.size(); i++) {
				Log.e("Test1199TotalActivity","i= "+i);
				MapDataForSetTextColor = (HashMap) MenuListMap.get(i);
				MapDataForSetTextColor.put("texttype", "NONE");
				MenuListMap.set(i, MapDataForSetTextColor);
				nSelTotalMenuIndex[i] = 0;
			}

			if(OTGObserverFlag) {
				mOTGUEventObserver.stopObserving();
				Log.d("Test1199TotalActivity", "Stop OTG UEvent Observing!\n");
				OTGObserverFlag = false;
			}

			led_counter = 0;
			playLed(led_counter);
			vibOn = 0;
			playVib(vibOn);
			nSelTotalMenuNum = 0;
			nTestComplete = 0;
			mTestMnuAdapter.notifyDataSetChanged();

			if (mSkyCtrlDrv != null) {

				try {
					// Sequence: brightness 0, backlight off, sleep, wait 200 ms, wake, wait 100
					// ms, restore the saved brightness; the waits block this thread.
					setBritghtness(0);
					mSkyCtrlDrv.Sky_Ctrl_Set_Backlight_Cmds("off");
					AlmeroIPowerManager.sleep_screen(mPM);
					MatrixTime(200);
					AlmeroIPowerManager.wakeup_screen(mPM);
					MatrixTime(100);
					setBritghtness(mSavedBrightness);
				} catch (RemoteException e) {
				}

				mSkyCtrlDrv.Sky_Ctrl_Touch(6002);
				mSkyCtrlDrv.Sky_Ctrl_Touch(3001);
				mSkyCtrlDrv.Sky_Ctrl_Touch(6003);

				// The key is consumed only when mSkyCtrlDrv exists; otherwise it falls through to
				// the default handling.
				return true;
			}
			break;
		// Home is consumed so the default handling never sees it from this screen.
		case KeyEvent.KEYCODE_HOME:
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int pos = 0;

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2: // KeyTest Item
			// A null result Intent leaves the row PASS, because no position can be read.
			if( data == null ) {
				Log.e("Test1199TotalActivity", " Data is null");
				return;
			}

			// Missing "pos" defaults to 0, which would select the first row.
			pos = data.getIntExtra("pos", 0);
			if ((resultCode != Activity.RESULT_OK) && (mflag_KeyTest != true)) {
				Log.e("Test1199TotalActivity", " Key Test is fail + " + resultCode+ " POS + "+pos );
				MapDataForSetTextColor = (HashMap) MenuListMap.get(pos);
				MapDataForSetTextColor.put("texttype", "NONE");
				MenuListMap.set(pos, MapDataForSetTextColor);
				nSelTotalMenuIndex[pos] = 0;
				// Reverses the count made on the first click, and completion is cleared with it.
				nSelTotalMenuNum--;
				if ( nTestComplete == 1 ) {
					nTestComplete  = 0;
				}
				mTestMnuAdapter.notifyDataSetChanged();
			} else {
				// From now on, failing results no longer reset the row.
				mflag_KeyTest = true;
				Log.e("Test1199TotalActivity", " Key Test is ok  + " + resultCode);
			}
			break;

		default:
			Log.d("kbkim", "Unkown Test Code");
			break;
		}
	}


	/**
	 * 0 cancels vibration; any other value vibrates for Integer.MAX_VALUE milliseconds, which
	 * lasts until cancel is called.
	 */
	private void playVib(int on)
	{
		if (on == 0) {
			vib.cancel();
		} else {
		    vib.vibrate(Integer.MAX_VALUE);
		}
	}

	/**
	 * 1 opens the camera if needed and sets torch mode; any other value turns the flash off and
	 * releases the camera if one is open, so the camera is held only while the torch is on.
	 */
	private void flashLED(int on)
	{
		if (on == 1) {
			if (mCamera == null) {
				mCamera = Camera.open();
			}
			mCameraParams = mCamera.getParameters();
			mCameraParams.set("flash-mode", "torch");
			mCamera.setParameters(mCameraParams);
		} else if (mCamera != null) {
			mCameraParams.set("flash-mode", "off");
			mCamera.setParameters(mCameraParams);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Saves the current volume of the chosen stream, raises it to maximum, then plays a looping
	 * file on the ring stream (speaker) or tone 113 at volume 100 on the voice call stream
	 * (receiver).
	 */
	private void playSound(boolean isSpeaker){
		Log.e("Test1199TotalActivity","Test1199 # play Sound call");
	if (isSpeaker) {
		nStreamType = AudioManager.STREAM_RING;
	} else {
		nStreamType = AudioManager.STREAM_VOICE_CALL;
	}

	media_curr_vol = mAudioManager.getStreamVolume(nStreamType);
	media_max_vol = mAudioManager.getStreamMaxVolume(nStreamType);
	Log.d("Test1199TotalActivity", "media_max_vol = " + media_max_vol + " media_curr_vol = " + media_curr_vol + " stream = "+ nStreamType);
	mAudioManager.setStreamVolume(nStreamType,media_max_vol,0);
	// releaseMediaplayer checks this flag to put media_curr_vol back on nStreamType.
	mVolumeSaved = true;

	if (isSpeaker) {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setDataSource("/system/media/test/MP3_test_Forest.ogg");
			mMediaPlayer.setAudioStreamType(nStreamType);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
			Log.e("Test1199TotalActivity", "IOException(" + e + ")");
		} catch (IllegalArgumentException e) {
			Log.e("Test1199TotalActivity", "IllegalArgumentException(" + e + ")");
		} catch (IllegalStateException e) {
			Log.e("Test1199TotalActivity", "IllegalStateException(" + e + ")");
		}
	} else {
		Log.e("Test1199TotalActivity", "[onCreate] nStreamType >>> AudioManager.STREAM_VOICE_CALL");
		mToneGenerator = new ToneGenerator(nStreamType, 100);
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
			mToneGenerator.startTone(113);
		}
	}
	}

	/**
	 * Stops and releases the player, restores the saved stream volume once, and stops and releases
	 * the tone generator; each part is skipped when its object is absent.
	 */
	private void releaseMediaplayer()
	{
		Log.e("Test1199TotalActivity","releaseMediaplayer() called");
		if (mMediaPlayer != null) {
			Log.e("Test1199TotalActivity","mMediaPlayer release");
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mAudioManager != null && mVolumeSaved) {
			Log.e("Test1199TotalActivity","mAudioManager release");
			mAudioManager.setStreamVolume(nStreamType, media_curr_vol, 0);
			mVolumeSaved = false;
		}

		if (mToneGenerator != null) {
			Log.e("Test1199TotalActivity","mToneGenerator release");
			mToneGenerator.stopTone();
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}

	// Busy-waits for the given number of milliseconds.
	public void MatrixTime(int delayTime_ms){

		// Widens the milliseconds to long for comparison with the elapsed time from
		// currentTimeMillis.
		long delayTime_s = Long.valueOf(delayTime_ms);
		long CurrTimer = 0;
		long SaveTimer;

		SaveTimer = System.currentTimeMillis();

		// Runs at least once and spins until the elapsed time reaches the delay; for example, 200
		// loops until 200 or more ms have passed since SaveTimer.
		do{
			CurrTimer = (System.currentTimeMillis() - SaveTimer);
		}while(CurrTimer < delayTime_s);
	}

	/**
	 * Acts only for led_num 0 and writes bright as a decimal string (255 becomes the bytes "255")
	 * to four sysfs brightness files.
	 */
	public void playLed_ef56s(int led_num, int bright)
	{
		FileOutputStream fos_ledfile;
		String ledsetting = String.valueOf(bright);

		byte[] ledBuffer = ledsetting.getBytes();
		if (led_num == 0) { // only LED ON/OFF
			// Each file has its own try, so a missing or failing file does not stop the writes to
			// the others.
			try {
				File fd_ledfile = new File("/sys/class/leds/gpled_0/brightness");
				fos_ledfile = new FileOutputStream(fd_ledfile);
				fos_ledfile.write(ledBuffer);
				fos_ledfile.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			try {
				File fd_ledfile = new File("/sys/class/leds/gpled_1/brightness");
				fos_ledfile = new FileOutputStream(fd_ledfile);
				fos_ledfile.write(ledBuffer);
				fos_ledfile.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			try {
				File fd_ledfile = new File("/sys/class/leds/gpled_2/brightness");
				fos_ledfile = new FileOutputStream(fd_ledfile);
				fos_ledfile.write(ledBuffer);
				fos_ledfile.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			try {
				File fd_ledfile = new File("/sys/class/leds/gpled_3/brightness");
				fos_ledfile = new FileOutputStream(fd_ledfile);
				fos_ledfile.write(ledBuffer);
				fos_ledfile.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Maps steps 0 to 4 to five LED commands; the log lines name them menu/back on, red, green,
	 * blue and all off, and any other value sends nothing.
	 */
	public void playLed_ef59(int led_num)
	{
		switch(led_num){
			case 0:
				Log.e("Test1199TotalActivity", "Menu/Back led on");
				mSkyCtrlDrv.Sky_Ctrl_Led(204);
				break;
			case 1:
				Log.e("Test1199TotalActivity", "Red led on");
				mSkyCtrlDrv.Sky_Ctrl_Led(201);
				break;
			case 2:
				Log.e("Test1199TotalActivity", "Green led on");
				mSkyCtrlDrv.Sky_Ctrl_Led(202);
				break;
			case 3:
				Log.e("Test1199TotalActivity", "Blue led on");
				mSkyCtrlDrv.Sky_Ctrl_Led(203);
				break;
			case 4:
				Log.e("Test1199TotalActivity", "led all off");
				mSkyCtrlDrv.Sky_Ctrl_Led(200);
				break;
		}
	}

	/**
	 * With bright > 0, step 0 writes "255" to pan_tm_led brightness and steps 1 to 3 write
	 * coloroneshot[step] to the oneshot file; with bright <= 0, it writes coloroneshot[0] to the
	 * oneshot file and "0" to the brightness file.
	 */
	public void playLed_ef63(int led_num_hw, int bright)
	{
		FileOutputStream fos_color;
		// Only indexes 0 to 3 exist, so led_num_hw must stay within 0..3.
		int[] coloroneshot = {16777223,
				android.R.attr.label,
				android.R.attr.icon,
				android.R.attr.manageSpaceActivity};

		if (bright > 0)
		{
			if (led_num_hw == 0) { // only LED ON/OFF
				try {
					byte[] colorBuffer = String.valueOf(255).getBytes();
					File fd_ledfile = new File("/sys/class/leds/pan_tm_led/brightness");
					fos_color = new FileOutputStream(fd_ledfile);
					fos_color.write(colorBuffer);
					fos_color.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			} else if (led_num_hw > 0) {
				try {
					byte[] colorBuffer = String.valueOf(coloroneshot[led_num_hw]).getBytes();
					File fd_ledfile = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
					fos_color = new FileOutputStream(fd_ledfile);
					fos_color.write(colorBuffer);
					fos_color.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
		else
		{
			try {
				byte[] colorBuffer = String.valueOf(coloroneshot[0]).getBytes();
				File fd_ledfile = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
				fos_color = new FileOutputStream(fd_ledfile);
				fos_color.write(colorBuffer);
				fos_color.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			try {
				byte[] colorBuffer = String.valueOf(0).getBytes();
				File fd_ledfile = new File("/sys/class/leds/pan_tm_led/brightness");
				fos_color = new FileOutputStream(fd_ledfile);
				fos_color.write(colorBuffer);
				fos_color.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Same pattern as playLed_ef63, except that step 0 and the off path drive the menu and back
	 * key backlight files together.
	 */
	public void playLed_ef65(int led_num_hw, int bright)
	{
		FileOutputStream fos_color;
		int[] coloroneshot = {16777223,
				android.R.attr.label,
				android.R.attr.icon,
				android.R.attr.manageSpaceActivity};

		if (bright > 0)
		{
			// Key Back, Menu LED
			if (led_num_hw == 0) { // only LED ON/OFF
				// Both backlight files share one try, so a failure on the menu file also skips the
				// back file.
				try {
					byte[] colorBuffer = String.valueOf(255).getBytes();
					File fd_ledfile = new File("/sys/class/leds/kpdbl_menu/brightness");
					fos_color = new FileOutputStream(fd_ledfile);
					fos_color.write(colorBuffer);
					fos_color.close();
					fd_ledfile = new File("/sys/class/leds/kpdbl_back/brightness");
					fos_color = new FileOutputStream(fd_ledfile);
					fos_color.write(colorBuffer);
					fos_color.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			} else if (led_num_hw > 0) {
				try {
					byte[] colorBuffer = String.valueOf(coloroneshot[led_num_hw]).getBytes();
					File fd_ledfile = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
					fos_color = new FileOutputStream(fd_ledfile);
					fos_color.write(colorBuffer);
					fos_color.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
		else
		{
			try {
				byte[] colorBuffer = String.valueOf(coloroneshot[0]).getBytes();
				File fd_ledfile = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
				fos_color = new FileOutputStream(fd_ledfile);
				fos_color.write(colorBuffer);
				fos_color.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}

			try {
				byte[] colorBuffer = String.valueOf(0).getBytes();
				File fd_ledfile = new File("/sys/class/leds/kpdbl_menu/brightness");
				fos_color = new FileOutputStream(fd_ledfile);
				fos_color.write(colorBuffer);
				fos_color.close();
				fd_ledfile = new File("/sys/class/leds/kpdbl_back/brightness");
				fos_color = new FileOutputStream(fd_ledfile);
				fos_color.write(colorBuffer);
				fos_color.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The argument is replaced by led_counter % (led_num_size + 1); for example, counter 6 with
	 * four steps gives step 6 % 5 = 1, mask 0x01.
	 */
	public void playLed(int led_num)
	{
		int i=0;

		led_num = led_counter%(led_num_size+1);

		if(led_num == 0) {
			led_mask = 0;
		} else {
			led_mask = 0x1<<(led_num-1);
		}

		if (mModelName.equalsIgnoreCase("EF56S")) {
			if((led_mask&0x01) == 0x01) {
				playLed_ef56s(0, 255);
			} else {
				playLed_ef56s(0, 0);
			}
		} else
		if( mModelName.equalsIgnoreCase("EF59S")||
			mModelName.equalsIgnoreCase("EF59K")||
			mModelName.equalsIgnoreCase("EF59L")||
			mModelName.equalsIgnoreCase("EF60S")||
			mModelName.equalsIgnoreCase("EF61K")||
			mModelName.equalsIgnoreCase("EF62L")
		) {
			i = led_num;
			playLed_ef59(i);

			// For the first two model groups, step 0 is reached again after a full cycle (counter
			// 5 gives 5 % 5 = 0). The counter then advances to 6, step 1, so both commands are
			// sent within one click.
			if( ( led_counter > 0 ) && ( i == 0 ) ) {
				led_counter++;
				i = led_counter%(led_num_size+1);
				playLed_ef59(i);
			}
		} else if((mModelName.equalsIgnoreCase("ef63s"))||(mModelName.equalsIgnoreCase("ef63k"))||(mModelName.equalsIgnoreCase("ef63l"))) {
			// With led_num_size 1, as onCreate sets for these models, the step is only 0 or 1, so
			// only the off branch and the mask 0x01 branch run.
			if ((led_mask&0x01) == 0x01) {
				playLed_ef63(0, 255);
			} else if ((led_mask&0x02) == 0x02) {
				playLed_ef63(1, 255);
			} else if ((led_mask&0x04) == 0x04) {
				playLed_ef63(2, 255);
			} else if ((led_mask&0x08) == 0x08) {
				playLed_ef63(3, 255);
			} else {
				playLed_ef63(0, 0);
			}
		} else if (mModelName.equalsIgnoreCase("ef65s")) {
			if ((led_mask&0x01) == 0x01) {
				playLed_ef65(0, 255);
			} else if ((led_mask&0x02) == 0x02) {
				playLed_ef65(1, 255);
			} else if ((led_mask&0x04) == 0x04) {
				playLed_ef65(2, 255);
			} else if ((led_mask&0x08) == 0x08) {
				playLed_ef65(3, 255);
			} else {
				playLed_ef65(0, 0);
			}
		}
	}

	/**
	 * Looks up the power service on each call and applies a temporary brightness override; when
	 * the service is missing nothing happens, and a RemoteException is ignored.
	 */
	public void setBritghtness(int brightness){
		Log.d("Test1199TotalActivity","setBrightness : " +	brightness);
		try {
			IPowerManager power = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
			if (power != null) {
				AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(power, brightness);
			}
		} catch (RemoteException doe) {
		}
	}

}
