/*
 * Builds a device test menu from a table of rows, each holding a title, package, class and enabled
 * flag. ShowList changes some flags, target classes and one title by build product name, then
 * turns each enabled row into a list item with a title and an explicit Intent. onCreate shows the
 * list, lets the window show over the lock screen and holds a full wake lock. Tapping a row marks
 * it checked and starts its Intent. After RF Test or Heat Run Test, a Back or Home press shows a
 * dialog and reboots three seconds later; the lcd_never_timeout flag keeps the wake lock from
 * being released.
 */
package com.almero.app.test_menu;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestMenuActivity extends ListActivity {
	/**
	 * Backing list for the adapter; each entry maps "title" to the shown label and "intent" to the
	 * Intent started on a click. Entry positions equal list positions, which onListItemClick and
	 * the adapter's sparse arrays rely on.
	 */
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;

	/**
	 * Set in ShowList and read again by the adapter's getView, so ShowList must run before any row
	 * is drawn.
	 */
	private String mModelName;

	/**
	 * Each call builds a fresh list and adapter, so checked marks held by an earlier adapter are
	 * dropped.
	 */
	public void ShowList() {
		// These titles come from string resources, so they can be localized; every per-model
		// override below matches only literal titles, so these rows keep their defaults on all
		// models.
		String strPhoneOpenClose = getResources().getString(
				R.string.PhoneCntTest);
		String strScreenBrightness = getResources().getString(
				R.string.PicLightTest);
		String strVibrationTest = getResources().getString(
				R.string.VibrationTest);
		String strFrequencyTest = getResources().getString(
				R.string.SoundFreqTest);
		String strLEDColorTest = getResources().getString(R.string.LEDColorTest);
		String strTouchPanelCoorTest = getResources().getString(R.string.TouchPanelCoorTest);
		String strTouchPanelActTest = getResources().getString(R.string.TouchPanelActTest);
		String strPhoneBookTest = getResources().getString(R.string.PhoneBookTest);

		// Any flag other than exactly "NO" puts a row in the menu, and enabled rows keep this
		// order. For example, "Camera OIS" starts as "NO" and is dropped unless an override below
		// sets it to "YES".
		String Test8378522MainMenu[][] = {
				/**
				 * { name, 패키지명, 클래스명, 가동유무 }
				 * 
				 */
				{ "SW Version", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SWVersionChecksum",
						"YES" },
				{ "Audio Gain", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.AudiogainMenu", "YES" },
				{ "LCD Color Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LcdTest", "YES" },
				{ strPhoneOpenClose, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PhoneCntTest", "YES" },
				{ strScreenBrightness, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PicLightTest", "YES" },
				{ strVibrationTest, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.VibrationTest", "YES" },
				{ "Rear Camera(Stress)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraStress_QE",
						"YES" },
				{ "Rear Camera(RF)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraRF_QE",
						"YES" },
				{ "Rear Camera(AF)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraAF_QE",
						"YES" },

				{ "Front Camera(Stress)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraStress_QE",
						"YES" },
				{ "Front Camera(RF)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraRF_QE",
						"YES" },
				{ "Front Camera(VT)", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraVT_QE",
						"YES" },
				{ "Camera OIS", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.CameraOIS_QE",
						"NO" },
				{ "Camera Flash", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.CameraFlash_QE",
						"YES" },
				{ "Camera Tuning Mode", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.CameraTuningMode_QE",
						"YES" },
				{ strFrequencyTest, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SoundFreqTest", "YES" },
				{ "StereoSpeaker Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.StereoSpkTest", "YES" },
				{ "Earphone Key Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.EarphoneKeyTest", "YES" },
				{ "LEDColorTest", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LEDColorTest",
						"YES" },
				{ "LEDColorTest_lp5523", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LEDColorTest_lp5523",
						"NO" },
				{ "LEDColorTest_real", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LEDColorTest_real",
						"NO" },
				{ "Power On Count",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PowerOnCntTest", "YES" },
				{ "Bluetooth Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.BluetoothTest", "YES" },
				{ strTouchPanelCoorTest, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TouchExactTest", "YES" },
				{ strTouchPanelActTest, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TouchPanelActTest", "YES" },
				{ "TouchPen", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TouchPenDetection", "NO" },
				{ "TM Key", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TmKeyTest", "NO" },
				{ "FingerPrintTest", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FingerPrintTest", "YES" }, 
				{ "Sensor Test Code",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SensorTest8378522",
						"YES" },
				{ "Software Debug Info",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SilentPWContTest",
						"YES" },
				{ "RF Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RFTest", "YES" },
				{ "Heat Run Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.HeatRunTest", "YES" },

				{ strPhoneBookTest, "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PhoneBookTest", "YES" },
				{ "SMS Full Test", "com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SMSFullTest", "YES" },
				{ "TDMB Test","com.almero.app.test_menu",	"com.almero.app.test_menu.apps.TDMBTest", "YES" },
				{ "OneSeg Test","com.almero.app.test_menu","com.almero.app.test_menu.apps.OneSegTestPlayer", "NO" },
				{ "VTS Test","com.almero.app.test_menu","com.almero.app.test_menu.apps.VTSTest", "YES" },
				{ "WIFI Test","com.almero.app.test_menu","com.almero.app.test_menu.apps.WIFITest", "YES" },
				{"LCD Never Time Out", 
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LCDTimeOut",
						"YES" },
				{"Option Power OnOff Test", 
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PowerOnOffTest",
						"YES" },
				{ "RF Antenna Switching","com.almero.app.test_menu","com.almero.app.test_menu.apps.RFAntennaSwitching", "YES" },
				{ "Image Verify","com.almero.app.test_menu","com.almero.app.test_menu.apps.ImageVerifyActivity", "YES" },
				{"Charging/Discharging Test", 
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.ChargingDischargingTest",
						"YES" },
				{"SDCard & USIM", 
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.ExtDeviceDetectCntList",
						"YES" },
				{"NFC Test", 
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.NfcControlTest",
						"YES" },
			    { "User GPIO Contrl", "com.almero.app.test_menu","com.almero.app.test_menu.apps.UserGpioCtrl", "NO" },

			    { "GYRO SENSOR","com.almero.app.test_menu","com.almero.app.test_menu.apps.GyroSensorTestList",
					"YES" }, 
			    { "Noise Reduction Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.NoiseReduction",
								"NO" }, 
			    { "Piezo Speaker Test", "com.almero.app.test_menu",
								"com.almero.app.test_menu.apps.PiezoSpkTest", 
								"NO" },
				{ "Contacts Restore (AS)", "com.almero.app.test_menu",
									"com.almero.app.test_menu.apps.ContactsRestore", "YES" }, 
					};


		/* 
		 * check model name
		 */

		mModelName = SystemProperties.get("ro.build.product");
		// This fallback name matches none of the model checks below, so every row keeps its
		// default flag, class and title.
		if( null == mModelName )
		{
			mModelName = "UNKNOWN";
		}
		Log.d("TestMenuActivity", "MODEL_NAME="+mModelName);

		/* 
		 * select menu per model
		 */

		


		for(int i=0; i<Test8378522MainMenu.length; i++) {		
			

			// For this group the two LED variant rows are shown and the plain LEDColorTest row is
			// hidden. The ef59 models also get TouchPen further down, and ef60s, ef61k and ef62l
			// also get the Piezo row.
			if(mModelName.equalsIgnoreCase("ef59s") || 
				mModelName.equalsIgnoreCase("ef59k") || 
				mModelName.equalsIgnoreCase("ef59l") ||
 				mModelName.equalsIgnoreCase("ef60s") ||
 				mModelName.equalsIgnoreCase("ef61k") || 
 				mModelName.equalsIgnoreCase("ef62l") )
			{
				if("LEDColorTest_lp5523".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}
				if("LEDColorTest_real".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}

				if("LEDColorTest".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "NO";
				}
			}

			// The LEDColorTest row keeps its title but launches a different class, and TouchPen is
			// enabled.
			if(mModelName.equalsIgnoreCase("ef65s") )
			{
				if("LEDColorTest".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][2] = "com.almero.app.test_menu.apps.LEDColorTest_EF63";
				}
				if("TouchPen".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}
			}

			// These models share the same LED class swap as ef65s, enable TM Key, and may relabel
			// the LCD row from the panel id.
			if( mModelName.equalsIgnoreCase("ef63s") || 
				mModelName.equalsIgnoreCase("ef63k") || 
				mModelName.equalsIgnoreCase("ef63l") )
			{
				if("LEDColorTest".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][2] = "com.almero.app.test_menu.apps.LEDColorTest_EF63";
				}
				if("TM Key".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}
				/* the panel's manufacturer id digit picks the LCD test label */
				if("LCD Color Test".equalsIgnoreCase(Test8378522MainMenu[i][0])) {
					int tmpRead;
					int read = 0;
					FileReader fileIn;
					// Only the first character of the file is read. Subtracting 48 turns an ASCII
					// digit into its value, so '1' (49) gives 1 and the label "(S)", and '2' (50)
					// gives 2 and "(M)".
					try	{
						fileIn = new FileReader("/sys/class/graphics/fb0/manufacture_id");
						read = fileIn.read();
					} catch ( Exception  e) {
						e.printStackTrace();
					} finally {
						// Runs whether or not the read worked. If opening or reading throws, read
						// stays 0 and tmpRead is -48. At end of file read() returns -1, giving
						// -49. Both leave the title unchanged.
						tmpRead = ( read - 48 );
					}
					
					// Only 1 and 2 relabel the row; any other value keeps "LCD Color Test".
					if(tmpRead == 1)
						Test8378522MainMenu[i][0] = "LCD Color Test(S)";
					else if(tmpRead == 2)
						Test8378522MainMenu[i][0] = "LCD Color Test(M)";
				}
			}

			if( mModelName.equalsIgnoreCase("ef59s") ||
				mModelName.equalsIgnoreCase("ef59k") ||
				mModelName.equalsIgnoreCase("ef59l")     )
			{
				if("TouchPen".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}
			}

 			if( mModelName.equalsIgnoreCase("ef60s") ||
 				mModelName.equalsIgnoreCase("ef61k") ||
 				mModelName.equalsIgnoreCase("ef62l")  ) {
 				
 				if("Piezo Speaker Test".equalsIgnoreCase(Test8378522MainMenu[i][0])) {
 					Test8378522MainMenu[i][3] = "YES";
 				}
 			}

			// OIS is enabled for the ef63 group and for ef65s alike.
			if( mModelName.equalsIgnoreCase("ef63s") ||
				mModelName.equalsIgnoreCase("ef63k") ||
				mModelName.equalsIgnoreCase("ef63l") ||
				mModelName.equalsIgnoreCase("ef65s") 	)
			{
				if("Camera OIS".equalsIgnoreCase(Test8378522MainMenu[i][0]))
				{
					Test8378522MainMenu[i][3] = "YES";
				}
			}

			
		}

		/* menu setting end */
		MenuListMap = new ArrayList<Map<String, ?>>();
		// Only the "title" key is bound, to R.id.text1 in functest_menu; "intent" is never
		// displayed and is read only on a click.
		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap,
				R.layout.functest_menu, new String[] { "title" },
				new int[] { R.id.text1 });
		
		for(int i=0; i<Test8378522MainMenu.length; i++) {
			// This compare is exact and case-sensitive, unlike the equalsIgnoreCase checks above,
			// so only the exact "NO" hides a row.
			if( Test8378522MainMenu[i][3].compareTo("NO") != 0) {
				Intent submenuIntent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				
				// The explicit component comes from the package and class columns; every launched
				// test also gets the extra "available" set to 1.
				submenuIntent.setClassName(Test8378522MainMenu[i][1], Test8378522MainMenu[i][2]);
				submenuIntent.putExtra("available", 1);

				item.put("title", Test8378522MainMenu[i][0]);
				item.put("intent", submenuIntent);

				MenuListMap.add(item);
			}
		}
		setListAdapter(mTestMnuAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 1. Show the list */
		ShowList();

		/* 2. Show the window over the lock screen */
		Window mWindow = getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// The assignment replaces all existing window flags with FLAG_SHOW_WHEN_LOCKED alone,
		// instead of adding it to them.
		params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		mWindow.setAttributes(params);

		pwrmgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pwrmgr != null) {
			// The full wake lock keeps the screen on while the menu and its tests run. It is
			// released in onDestroy or on the reboot path, unless lcd_never_timeout is set.
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TestMenuActivity");
			mWL.acquire();
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After LCD Never Time Out has been tapped, the lock stays held even once this activity is
		// destroyed. The isHeld check skips a second release when the reboot path has already
		// released it.
		if(!lcd_never_timeout && mWL != null && mWL.isHeld()) {
			mWL.release();
		}
		// This broadcast is sent each time the activity is destroyed, whatever tests were run.
		removeFingerPrint();
	}

	/**
	 * Colors rows by list position: green once checked, white otherwise, and gray when marked
	 * unsupported, which overrides both.
	 */
	public class TestMenuAdapter extends SimpleAdapter {
		SparseBooleanArray mCheckedItems = new SparseBooleanArray(); // 체크한 item을 담을 변수
		SparseBooleanArray mNotSupportedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context,	List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent may hand back a recycled row, so a color is set on every call; a row left
			// uncolored could keep the color of another position.
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
			if (mCheckedItems.get(position)) { // 체크된 항목이면
				tv.setTextColor(Color.GREEN);
			} else { // 체크가 안된 항목이면
				tv.setTextColor(Color.WHITE);
			}
			// Checked last, so gray wins over the green or white set above.
			if (mNotSupportedItems.get(position)) {
				tv.setTextColor(Color.GRAY);
			}
			if(mModelName.equalsIgnoreCase("ef56s") || 
					mModelName.equalsIgnoreCase("ef57k") ||
					mModelName.equalsIgnoreCase("ef58l") ||
					mModelName.equalsIgnoreCase("ef59s") ||
					mModelName.equalsIgnoreCase("ef59k") ||
					mModelName.equalsIgnoreCase("ef59l") ||
					mModelName.equalsIgnoreCase("ef60s") ||
					mModelName.equalsIgnoreCase("ef61k") ||
					mModelName.equalsIgnoreCase("ef62l") || 
					mModelName.equalsIgnoreCase("ef63s") || 
					mModelName.equalsIgnoreCase("ef63k") || 
					mModelName.equalsIgnoreCase("ef63l")) {
				
				
			}

			return view;
		}

		/**
		 * Only records the mark; the caller must call notifyDataSetChanged to redraw, as
		 * onListItemClick does.
		 */
		public void setCheck(int position, boolean state) {
			mCheckedItems.put(position, state);
		}
	}

	PowerManager pwrmgr;
	/**
	 * Set once RF Test or Heat Run Test is started. Nothing in this class clears it, so every
	 * later Back or Home press takes the reboot path.
	 */
	boolean reset_after_test = false;
	/**
	 * Set by the LCD Never Time Out row; it stops the wake lock release in both onDestroy and the
	 * reboot path.
	 */
	boolean lcd_never_timeout = false;


	PowerManager.WakeLock mWL = null;


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Returns the Intent object stored in the item, so the same object is reused and extras
		// are put on it again at each click.
		Intent intent = (Intent) ((Map) l.getItemAtPosition(position)).get("intent");
		String title;
		if (position >= 0 && position < MenuListMap.size()) {
			// The extra is added before any branch, so every launched test receives it.
			intent.putExtra("WhoStartedThisAtivity", "#8378522#");
			title = (String) ((HashMap) MenuListMap.get(position)).get("title");
			
			// Matched by literal title, as listed in the table, to choose the branch before the
			// activity starts.
			if( "RF Test".equalsIgnoreCase(title) ||
				"Heat Run Test".equalsIgnoreCase(title)) {
				reset_after_test = true;
				mTestMnuAdapter.setCheck(position, true);
				startActivity(intent);
			} else if("LCD Never Time Out".equalsIgnoreCase(title)) {

				lcd_never_timeout = true;
				mTestMnuAdapter.setCheck(position, true);
				startActivity(intent);
			} else {
				mTestMnuAdapter.setCheck(position, true);
				startActivity(intent);
			}
			// Forces a redraw so the tapped row turns green at once.
			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("TestMenuActivity", "onKeyDown");	
		switch (keyCode) {
			// HOME and BACK fall through to one shared path.
			case KeyEvent.KEYCODE_HOME:			
			case KeyEvent.KEYCODE_BACK:
				Log.d("TestMenuActivity", "KEYCODE_HOME or KEYCODE_BACK");
				// Without a reset request the key goes to default handling, so Back leaves the
				// menu normally.
				if(reset_after_test) {
					// The lock is released before the reboot unless LCD Never Time Out was tapped.
					if(!lcd_never_timeout && mWL != null && mWL.isHeld()) {
						mWL.release();
					}
					Log.d("TestMenuActivity", "reset_after_test = true");
					Dialog mDialog = new Dialog(this);
					final Window window = mDialog.getWindow();
					window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
									WindowManager.LayoutParams.FLAG_BLUR_BEHIND );
					mDialog.setTitle("Phone Rebooting...");


					mDialog.show();							
					// The Handler is created on the current thread, so the reboot runs on it about
					// 3000 ms later, after the dialog has been drawn.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
											public void run() {
												pwrmgr.reboot(null);
												}
										}, 3000);
					// Consuming the key keeps the activity from finishing while the reboot is
					// pending.
					return true;
				}
				break;
			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only sends an intent with this action; whatever receives it handles the deletion.
	 */
	public void removeFingerPrint()
	{
		Log.v("TestMenuActivity", "removeFingerPrint() ");
		
		Intent intent = new Intent("com.almero.action.fingerscan.testmenu.deletefinger");
		sendBroadcast(intent);
	}

}
