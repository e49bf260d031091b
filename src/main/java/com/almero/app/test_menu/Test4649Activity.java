/*
 * Builds a factory test menu from a fixed table of tests, hides or relabels rows by the device
 * model read from "ro.build.product", and opens each row's activity when it is tapped. Each row is
 * a map holding a title, a launch Intent and a "texttype" status, and TestMenuAdapter colours the
 * row by that status. Status changes when a row is tapped, when a sub-menu returns through
 * onActivityResult, or when the OTG uevent observer posts to updateTextViewHandler. A full wake
 * lock is held while the menu is open. After the Option test finishes, Back or Home reboots the
 * phone instead of leaving.
 */
package com.almero.app.test_menu;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UEventObserver;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.test.Sky_access_nand;
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListActivity whose rows come from MenuListMap. Rows started for a result are matched back by
 * request code and a saved row position.
 */
public class Test4649Activity extends ListActivity {

	/**
	 * Each entry is a HashMap with keys "title", "intent" and "texttype". The same list backs
	 * mTestMnuAdapter, so changing an entry and calling notifyDataSetChanged redraws that row.
	 */
	private List<Map<String, ?>> MenuListMap;
	private TestMenuAdapter mTestMnuAdapter;
	/**
	 * Shared scratch reference that every row update reuses, getView included. It never keeps data
	 * between calls.
	 */
	HashMap MapDataForSetTextColor;
	/**
	 * Row positions saved when a sub-menu is launched for a result, so onActivityResult knows
	 * which row to mark. Being static, they outlive a single activity instance in the same
	 * process.
	 */
	private static int mCarmeraListIndex = 0;
	private static int mManualFuncListIndex = 0;
	private static int mAutoFuncListIndex = 0;
	private static int mOptionListIndex = 0;
	private static int mGoldReferenceIndex = 0;
	private static int nRepairModeComplete = 0;

	/**
	 * Selection state passed to a sub-menu as "nSelIndex"/"nSelNum" and replaced by what it
	 * returns, so the next launch starts from the previous choices.
	 */
	private static int[] nSelManualFuncIndex;
	private static int nSelManualFuncNum;
	private static int[] nSelAutoFuncIndex;
	private static int nSelAutoFuncNum;
	private static int[] nSelCameraIndex;
	private static int nSelCameraNum;
	private static int[] nSelOptionIndex;
	private static int nSelOptionNum;

	private Sky_ctrl_drv mSky_ctrl_drv;

	public String mModelName;
	/**
	 * Set by an Option result (repair mode or test complete). It turns Back/Home into a reboot.
	 */
	boolean reset_after_test = false;
	private int mGoldReference_check = 0;
	/**
	 * Set to 1 by the uevent observer before it posts to the handler, which switches on this
	 * value.
	 */
	private int mOtgTestResult = 0;
	private int mOtgTestPosition = 0;
	/**
	 * True only while mOTGUEventObserver is observing, so it is started once and stopped once.
	 */
	private boolean OTGObserverFlag = false;
	Sky_access_nand mSky_access_nand = new Sky_access_nand();

	PowerManager pwrmgr;
	PowerManager.WakeLock mWL = null;

	/**
	 * Copies the table, applies model rules to the shown column and titles, then makes a row map
	 * for every entry not marked "NO" and attaches the adapter.
	 */
	public void ShowList()
	{
		// Columns: title, package, class, shown ("YES"/"NO"), initial text type
		String[][] Test4649MainMenu = {
				{"Gold Reference", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.function.Func_TouchGoldenReference", "NO", "NONE"},//GoldReference				
				{"Accel Calibration", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.AccelCalibration", "NO", "NONE"},				
				{"Camera", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.CameraMenu_PE", "YES", "NONE"},				
				{"Gyroscope", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.SensorTest4648Gyro", "YES", "NONE"},
				{"Function1", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FunctionTestForManual", "YES", "NONE"},
				{"Function2", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FunctionTestForAuto", "YES", "NONE"},
				{"Otg", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OtgTest4648", "YES", "NONE"},
				{"USB3.0", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.USB30Test4648", "NO", "NONE"},
				{"Sleep Test", "com.almero.app.test_menu", "", "NO", "NONE"},
				{"Cradle Speaker", "com.almero.app.test_menu", "com.almero.app.test_menu.app.CradleSpeaker", "NO", "NONE"},
				{"IR Gesture", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.IRGesture4648", "YES", "NONE"},
				{"FingerPrint", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.FingerscanTest", "YES", "NONE"},
				{"HDMI Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.HDMI4648Test", "NO", "NONE"},
				{"IrDA", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.IrDAtest", "NO", "NONE"},
				{"OneSeg Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OneSegTestPlayer", "NO", "NONE"},
				{"Felica", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.Felica", "NO", "NONE"},
				{"TDMB Test", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.TDMBTestDMBPlayer", "YES", "NONE"},
				{"USIM", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.USIMTest", "YES", "NONE"},
				{"Option", "com.almero.app.test_menu", "com.almero.app.test_menu.apps.OptionTestForAuto", "YES", "NONE"},
		};

		// A null result is replaced by "UNKNOWN", so the equalsIgnoreCase checks below never run
		// on null.
		mModelName = (String)SystemProperties.get("ro.build.product");
		if (mModelName == null)
			mModelName = "UNKNOWN";
		
		Log.d("Test4649Activity", "MODEL_NAME="+ mModelName);

		// Each rule edits the table in place before filtering. For example, on "nami" the Otg
		// row's shown column becomes "NO", so no Otg row is built.
		for (int index=0; index<Test4649MainMenu.length; index++) {
			if (mModelName.equalsIgnoreCase("nami")) {
				if ("Otg".equalsIgnoreCase(Test4649MainMenu[index][0])) {
					Test4649MainMenu[index][3] = "NO";
				}
				if ("Gold Reference".equalsIgnoreCase(Test4649MainMenu[index][0])) {
					Test4649MainMenu[index][3] = "NO";
				}
			}
			
			if (mModelName.equalsIgnoreCase("ef59s")
				|| mModelName.equalsIgnoreCase("ef59k")
				|| mModelName.equalsIgnoreCase("ef59l")
				|| mModelName.equalsIgnoreCase("ef60s")
				|| mModelName.equalsIgnoreCase("ef61k")
				|| mModelName.equalsIgnoreCase("ef62l")
				|| mModelName.equalsIgnoreCase("ef63s")
				|| mModelName.equalsIgnoreCase("ef63k")
				|| mModelName.equalsIgnoreCase("ef63l")
			) {
				if ("IR Gesture".equalsIgnoreCase(Test4649MainMenu[index][0])) {
					Test4649MainMenu[index][3] = "NO";
				}
				if ("Gold Reference".equalsIgnoreCase(Test4649MainMenu[index][0])) {
					// Query the touch driver for the stored gold reference state
					mSky_ctrl_drv = new Sky_ctrl_drv();										
					// The touch driver reply decides the label: 1 gives "Gold Reference(OK)" and
					// any other value gives "(NG)". onListItemClick accepts all three title forms.
					mGoldReference_check = mSky_ctrl_drv.Sky_Ctrl_Touch(0x1B5E);
					if(mGoldReference_check==1)
						Test4649MainMenu[index][0] = "Gold Reference(OK)";
					else
						Test4649MainMenu[index][0] = "Gold Reference(NG)";
				}
			}
			
			// Accel Calibration is hidden in the table and shown only for these three models.
			if (mModelName.equalsIgnoreCase("ef60s")
					|| mModelName.equalsIgnoreCase("ef61k")
					|| mModelName.equalsIgnoreCase("ef62l")
					) {
					if ("Accel Calibration".equalsIgnoreCase(Test4649MainMenu[index][0])) {
						Test4649MainMenu[index][3] = "YES";						
					}						
				}
			

			if (mModelName.equalsIgnoreCase("ef65s")) {
				if ("IR Gesture".equalsIgnoreCase(Test4649MainMenu[index][0])) {
					Test4649MainMenu[index][3] = "NO";
				}
			}
		}

		// The selection arrays are reset to empty arrays of 10, 8, 11 and 9 entries with counts of
		// 0. Because they are static, building the list again drops earlier selections.
		nSelManualFuncIndex = new int[10];
		nSelManualFuncNum = 0;
		nSelAutoFuncIndex = new int[8];
		nSelAutoFuncNum = 0;
		nSelCameraIndex = new int[11];
		nSelCameraNum = 0;
		nSelOptionIndex = new int[9];
		nSelOptionNum = 0;
		MenuListMap = new ArrayList();
		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap, R.layout.functest_menu, new String[] {"title"}, new int[]{R.id.text1});

		// The match against "NO" is exact, and any other value shows the row. Example: Camera has
		// "YES", so it becomes a row titled "Camera" with an Intent for CameraMenu_PE and texttype
		// "NONE", drawn white.
		for (int i=0; i<Test4649MainMenu.length; i++)
		{
			if((Test4649MainMenu[i][3]).compareTo("NO") != 0) {
				Intent item_intent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				item_intent.setClassName(Test4649MainMenu[i][1], Test4649MainMenu[i][2]);
				item.put("title", Test4649MainMenu[i][0]);
				item.put("intent", item_intent);
				item.put("texttype", Test4649MainMenu[i][4]);
				MenuListMap.add(item);
			}
		}

		setListAdapter(mTestMnuAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ShowList();

		Window mWindow = getWindow();
		WindowManager.LayoutParams params = mWindow.getAttributes();
		// Replaces the window flags with FLAG_SHOW_WHEN_LOCKED, so the menu can show above the
		// lock screen.
		params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		mWindow.setAttributes(params);

		pwrmgr = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(pwrmgr != null) {
			// FULL_WAKE_LOCK keeps the screen on while testing. It is released in onDestroy, or
			// earlier just before a reboot.
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Test4649Activity");
			mWL.acquire();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// isHeld is checked because the Back/Home reboot path may already have released the lock.
		if (mWL != null && mWL.isHeld())
			mWL.release();

		// Stops an OTG wait that never saw a connect event, so the observer doesn't outlive the
		// activity.
		if (OTGObserverFlag) {
			mOTGUEventObserver.stopObserving();
			Log.d("Test4649Activity", "Stop OTG UEvent Observing!\n");
			OTGObserverFlag = false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Acts only on events whose SWITCH_NAME is "dev_configuration" and whose SWITCH_STATE parses
	 * to 1. A missing field or a non-numeric state is ignored. The UI update is handed to
	 * updateTextViewHandler rather than done here.
	 */
	private final UEventObserver mOTGUEventObserver = new UEventObserver() {
	@Override
	public void onUEvent(UEventObserver.UEvent event) {		
		Log.d("Test4649Activity", "USB UEVENT: " + event.toString());
    	String otgswitch = event.get("SWITCH_NAME");
		String otgstate = event.get("SWITCH_STATE");
    	if (otgswitch != null && otgstate != null) {
			try {
				int state = Integer.parseInt(otgstate);
				if ("dev_configuration".equals(otgswitch)) {
					if (state == 1 ) {
						Message msg = updateTextViewHandler.obtainMessage();
						Log.d("Test4649Activity", "Host Dev connected\n");
						// The result is stored before the message is sent, so handleMessage takes
						// case 1.
						mOtgTestResult = 1;
						updateTextViewHandler.sendMessage(msg);
					}
				}
			} catch (NumberFormatException e) {
			}
		}
	}};

	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity.
	 * Case 1 stops observing, colours the OTG row blue, writes 1 through Access_nand_int_value and
	 * shows the toast. Any other result writes 0.
	 */
	private Handler updateTextViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (mOtgTestResult) {
				case 1:
					if (OTGObserverFlag) {
						mOTGUEventObserver.stopObserving();
						Log.d("Test4649Activity", "Stop OTG UEvent Observing!\n");
						OTGObserverFlag = false;
					}
					// mOtgTestPosition was saved by startOTGTestFunction when the Otg row was
					// tapped.
					MapDataForSetTextColor = (HashMap)MenuListMap.get(mOtgTestPosition);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
					mTestMnuAdapter.notifyDataSetChanged();
					// Store the OTG result in NAND
					mSky_access_nand.Access_nand_int_value(0x10007001,43,1);
					showOTGToast();
					break;
				default:
					mSky_access_nand.Access_nand_int_value(0x10007001,43,0);
					break;
				
			}

		}

		};
	
	/**
	 * Inflates the custom otg_toast layout, puts "OTG Test PASS" in its text view and shows it
	 * briefly.
	 */
	public void showOTGToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.otg_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));

		// set a message
		TextView text = (TextView) layout.findViewById(R.id.textToShow);
		text.setText("OTG Test PASS");

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

		// display toast
		toast.show();
	}	
	
	/**
	 * Reads the sysfs switch state. "0" means no host yet: it starts observing, writes 0 and marks
	 * the row FAIL (red) until a connect uevent makes it PASS. Any other value writes 1, shows the
	 * toast and marks PASS. On an IOException the row keeps its status. The caller redraws the
	 * list.
	 */
	public void startOTGTestFunction(int position)
		{
			Log.d("Test4649Activity", "start OTGTest Function!!");
			mOtgTestPosition = position;
			try
			{
				String otgstatus = FileUtils.readTextFile(new File("/sys/devices/virtual/switch/dev_configuration/state"), 0, null);
				// Trimmed so trailing whitespace in the file does not stop the match with "0".
				otgstatus = otgstatus.trim();
				if ("0".equals(otgstatus)) {
					// No host device yet: wait for the connect uevent
					if (OTGObserverFlag == false){
						// The flag check stops a second tap from registering the observer twice.
						mOTGUEventObserver.startObserving("DEVPATH=/devices/virtual/switch/dev_configuration");
						Log.d("Test4649Activity", "Start OTG UEvent Observing!\n");
						OTGObserverFlag = true;
					}
					mSky_access_nand.Access_nand_int_value(0x10007001,43,0);
					MapDataForSetTextColor = (HashMap)MenuListMap.get(mOtgTestPosition);
					MapDataForSetTextColor.put("texttype", "FAIL");
					MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
				} else {
					mSky_access_nand.Access_nand_int_value(0x10007001,43,1);
					showOTGToast();
					MapDataForSetTextColor = (HashMap)MenuListMap.get(mOtgTestPosition);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(mOtgTestPosition, MapDataForSetTextColor);
				}
			}
			catch (IOException e) {
				Log.d("Test4649Activity", "IOException " + e);
			}
		}

	/**
	 * Chooses the action by row title. Request codes 10, 30, 40, 50 and 60 match the cases in
	 * onActivityResult. Rows opened with plain startActivity are marked PASS at once, because no
	 * result comes back.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent intent = (Intent)((Map)l.getItemAtPosition(position)).get("intent");
		if(position < 0 || position >= MenuListMap.size()) {
			return;
		}
		HashMap map = (HashMap)MenuListMap.get(position);
		String title = (String)map.get("title");
		if("Function1".equalsIgnoreCase(title)) {
			intent.putExtra("nSelIndex", nSelManualFuncIndex);
			intent.putExtra("nSelNum", nSelManualFuncNum);
			startActivityForResult(intent, 30);
			// Saving the position after the start call is fine, since onActivityResult runs only
			// after this method returns.
			mManualFuncListIndex = position;
		} else if("Function2".equalsIgnoreCase(title)) {
			intent.putExtra("nSelIndex", nSelAutoFuncIndex);
			intent.putExtra("nSelNum", nSelAutoFuncNum);
			startActivityForResult(intent, 40);
			mAutoFuncListIndex = position;
		} else if("Camera".equalsIgnoreCase(title)) {
			intent.putExtra("nSelIndex", nSelCameraIndex);
			intent.putExtra("nSelNum", nSelCameraNum);
			startActivityForResult(intent, 10);
			mCarmeraListIndex = position;
		} else if("Option".equalsIgnoreCase(title)) {
			intent.putExtra("nSelIndex", nSelOptionIndex);
			intent.putExtra("nSelNum", nSelOptionNum);
			startActivityForResult(intent, 50);
			mOptionListIndex = position;
		} else if("Gold Reference".equalsIgnoreCase(title) || "Gold Reference(OK)".equalsIgnoreCase(title) || "Gold Reference(NG)".equalsIgnoreCase(title)) {//Gold Reference
			intent.putExtra("pos", position);
			startActivityForResult(intent, 60);
			mGoldReferenceIndex = position;
		} else if("Otg".equalsIgnoreCase(title)) {
			// Only these models check OTG in place. Other models open the Otg activity and mark
			// the row PASS straight away.
			if (   mModelName.equalsIgnoreCase("ef63s")
				|| mModelName.equalsIgnoreCase("ef63k")
				|| mModelName.equalsIgnoreCase("ef63l")
				|| mModelName.equalsIgnoreCase("ef65s")
				) {
				startOTGTestFunction(position);
			} else {
				MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
				MapDataForSetTextColor.put("texttype", "PASS");
				MenuListMap.set(position, MapDataForSetTextColor);
				startActivity(intent);
			}
		} else {
			MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
			MapDataForSetTextColor.put("texttype", "PASS");
			MenuListMap.set(position, MapDataForSetTextColor);
			startActivity(intent);
		}
		
		mTestMnuAdapter.notifyDataSetChanged();
	}

	/**
	 * When reset_after_test is true, Back or Home releases the wake lock, shows a "Phone
	 * Rebooting..." dialog with blur and reboots after 3000 ms. The key is consumed (returns
	 * true). Otherwise the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    boolean result = true;

	    Log.d("Test4649Activity", "onKeyDown");
	    switch(keyCode)
	    {
		    case KeyEvent.KEYCODE_HOME:
		    case KeyEvent.KEYCODE_BACK:
				Log.d("Test4649Activity", "KEYCODE_HOME or KEYCODE_BACK");
				if(reset_after_test) {
					Log.d("Test4649Activity", "reset_after_test = true");
					if (mWL != null && mWL.isHeld()) {
						mWL.release();
					}
					final Dialog d = new Dialog(this);
					Window window = d.getWindow();
	                window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	                d.setTitle("Phone Rebooting...");
	                d.show();

	                Handler mHandler = new Handler();
	                mHandler.postDelayed(new Runnable()
	                {
	                    public void run()
	                    {
	                    	pwrmgr.reboot(null);
	                	}
	            	}, 3000);
				}
				else {
					result = super.onKeyDown(keyCode, event);
				}
			break;

			default:
				result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled sub-menu leaves its saved selections and row
		// colours unchanged.
		if (resultCode == RESULT_OK) {
			// A missing extra gives 0, so the row is not marked PASS.
			int nTestComplete = data.getIntExtra("nTestComplete", 0);
			HashMap map;
			String title;
			
			switch(requestCode)
			{
				case 10:
					// The returned selections replace the static state, which the next tap on
					// Camera sends back out.
					nSelCameraIndex = data.getIntArrayExtra("nSelIndex");
					nSelCameraNum = data.getIntExtra("nSelNum", 0);
					if (nTestComplete == 1) {
						MapDataForSetTextColor = (HashMap)MenuListMap.get(mCarmeraListIndex);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(mCarmeraListIndex, MapDataForSetTextColor);
					}
				break;
				case 30:
					nSelManualFuncIndex = data.getIntArrayExtra("nSelIndex");
					nSelManualFuncNum = data.getIntExtra("nSelNum", 0);
					if (nTestComplete == 1) {
						MapDataForSetTextColor = (HashMap)MenuListMap.get(mManualFuncListIndex);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(mManualFuncListIndex, MapDataForSetTextColor);
					}
				break;
				case 40:
					nSelAutoFuncIndex = data.getIntArrayExtra("nSelIndex");
					nSelAutoFuncNum = data.getIntExtra("nSelNum", 0);
					if (nTestComplete == 1) {
						MapDataForSetTextColor = (HashMap)MenuListMap.get(mAutoFuncListIndex);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(mAutoFuncListIndex, MapDataForSetTextColor);
					}
				break;
				case 50:
					nSelOptionIndex = data.getIntArrayExtra("nSelIndex");
					nSelOptionNum = data.getIntExtra("nSelNum", 0);
					// Either repair-mode completion or test completion sets reset_after_test, so
					// Back/Home will reboot.
					nRepairModeComplete = data.getIntExtra("nRepairModeComplete", 0);
					if(nRepairModeComplete == 1) {
						reset_after_test = true;
					}
					if (nTestComplete == 1) {
						MapDataForSetTextColor = (HashMap)MenuListMap.get(mOptionListIndex);
						MapDataForSetTextColor.put("texttype", "PASS");
						MenuListMap.set(mOptionListIndex, MapDataForSetTextColor);
						reset_after_test = true;
					}
				break;
				case 60:
					// A Gold Reference result flips an "(NG)" title to "(OK)" and marks the row
					// PASS whatever nTestComplete says.
					map = (HashMap)MenuListMap.get(mGoldReferenceIndex);
					title = (String)map.get("title");
					if("Gold Reference(NG)".equalsIgnoreCase(title)) {
						map.put("title", "Gold Reference(OK)");
						MenuListMap.set(mGoldReferenceIndex, map);
					}

					MapDataForSetTextColor = (HashMap)MenuListMap.get(mGoldReferenceIndex);
					MapDataForSetTextColor.put("texttype", "PASS");
					MenuListMap.set(mGoldReferenceIndex, MapDataForSetTextColor);
				break;
				default:
					break;					
			}
			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * SimpleAdapter binds "title" to text1. getView then colours the text by the row's texttype in
	 * MenuListMap: NONE white, PASS blue, FAIL red, ONGOING yellow, and gray for anything else.
	 */
	public class TestMenuAdapter extends SimpleAdapter {
		public TestMenuAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView)v.findViewById(R.id.text1);
			// The status is read from MenuListMap by position, the same list given to the
			// constructor, so it matches the row being drawn.
			MapDataForSetTextColor = (HashMap)MenuListMap.get(position);
			String TextColor = (String)MapDataForSetTextColor.get("texttype");

			if(TextColor.equalsIgnoreCase("NONE"))
				tv.setTextColor(Color.WHITE);
			else if(TextColor.equalsIgnoreCase("PASS"))
				tv.setTextColor(Color.BLUE);
			else if(TextColor.equalsIgnoreCase("FAIL"))
				tv.setTextColor(Color.RED);
			else if(TextColor.equalsIgnoreCase("ONGOING"))
				tv.setTextColor(Color.YELLOW);
			else 
				tv.setTextColor(Color.GRAY);								

			return v;
		}
	}
}
