/*
 * Presents a list of factory test screens, each started by an explicit Intent when its row is
 * tapped, and keeps the screen on with a full wake lock from creation. ShowList builds the rows
 * from a table into MenuListMap, which backs TestMenuAdapter. onListItemClick reads the stored
 * Intent, marks the row visited so getView paints it green, and sets flags for certain titles.
 * Those flags, reset_after_test and lcd_never_timeout, are shared with onKeyDown and onDestroy.
 * After an RF or Heat Run test, Back or Home shows a dialog and reboots the phone three seconds
 * later. After the LCD Never Time Out entry, the wake lock is left held.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestMenuActivityUsingGyro extends ListActivity {

	/**
	 * Set when the RF Test or Heat Run Test row is opened. Once true, Back or Home reboots the
	 * phone instead of leaving, and nothing in this class clears it again.
	 */
	boolean reset_after_test = false;
	/**
	 * Set when the LCD Never Time Out row is opened. While true, neither onDestroy nor the reboot
	 * path in onKeyDown releases the wake lock.
	 */
	boolean lcd_never_timeout = false;
	/**
	 * Row data behind the adapter. Each map holds a "title" string and an "intent" to start, and a
	 * row's index here equals its list position.
	 */
	private List<Map<String, ?>> MenuListMap;

	private TestMenuAdapter mTestMnuAdapter;
	PowerManager pwrmgr;
	/**
	 * Full wake lock taken in onCreate. It stays null if the power service is unavailable, which
	 * is why both release sites check for null.
	 */
	PowerManager.WakeLock mWL = null;

	/**
	 * Rebuilds the menu from scratch. Each call creates a new list and a new adapter, so check
	 * marks held by an earlier adapter are dropped.
	 */
	public void ShowList() {

		String PhoneCntTest;
		String PicLightTest;
		String VibratorTest;
		String SoundFreqTest;
		String TouchPanelCoorTest;
		String TouchPanelActTest;
		String PhoneBookTest;

		PhoneCntTest = getResources().getString(R.string.PhoneCntTest);
		PicLightTest = getResources().getString(R.string.PicLightTest);
		VibratorTest = getResources().getString(R.string.VibrationTest);
		SoundFreqTest = getResources().getString(R.string.SoundFreqTest);
		getResources().getString(R.string.LEDColorTest);
		TouchPanelCoorTest = getResources()
				.getString(R.string.TouchPanelCoorTest);
		TouchPanelActTest = getResources()
				.getString(R.string.TouchPanelActTest);
		PhoneBookTest = getResources().getString(R.string.PhoneBookTest);

		// Each row is {title, package, activity class, enabled flag}. Titles come either from
		// string resources read above or from literals; every row here is marked "YES", so all of
		// them are listed.
		String[][] Test8378522MainMenu = {
				{ "SW Version",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SWVersionChecksum",
						"YES" },
				{ "Audio Gain",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.AudiogainMenu",
						"YES" },
				{ "LCD Color Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LcdTest",
						"YES" },
				{ PhoneCntTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PhoneCntTest",
						"YES" },
				{ PicLightTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PicLightTest",
						"YES" },
				{ "Audio Gain",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.AudiogainMenu",
						"YES" },
				{ VibratorTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.VibrationTest",
						"YES" },
				{ "Rear Camera(Stress)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraStress_QE",
						"YES" },
				{ "Rear Camera(RF)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraRF_QE",
						"YES" },
				{ "Rear Camera(AF)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RearCameraAF_QE",
						"YES" },
				{ "Front Camera(Stress)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraStress_QE",
						"YES" },
				{ "Front Camera(RF)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraRF_QE",
						"YES" },
				{ "Front Camera(VT)",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.FrontCameraVT_QE",
						"YES" },
				{ "Camera Flash",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.CameraFlash_QE",
						"YES" },
				{ SoundFreqTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SoundFreqTest", "YES" },
				{ "Streo Speaker Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.StereoSpkTest", "YES" },
				{ "LEDColorTest",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LEDColorTest", "YES" },
				{ "Power On Count",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PowerOnCntTest",
						"YES" },
				{ "Bluetooth Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.BluetoothTest", "YES" },
				{ TouchPanelCoorTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TouchExactTest",
						"YES" },
				{ TouchPanelActTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TouchPanelActTest",
						"YES" },
				{ "Sensor Test Code",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SensorTest8378522",
						"YES" },
				{ "Software Debug Info",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SilentPWContTest",
						"YES" },
				{ "RF Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.RFTest", "YES" },
				{ "Heat Run Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.HeatRunTest", "YES" },
				{ PhoneBookTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PhoneBookTest", "YES" },
				{ "SMS Full Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SMSFullTest", "YES" },
				{ "TDMB Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.TDMBTest", "YES" },
				{ "VTS Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.VTSTest", "YES" },
				{ "WIFI Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.WIFITest", "YES" },
				{ "LCD Never Time Out",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.LCDTimeOut", "YES" },
				{ "Option Power OnOff Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.PowerOnOffTest", "YES" },
				{ "Battery Discharging Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.BattDischargingTest",
						"YES" },
				{ "SDCard & USIM",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.ExtDeviceDetectCntList",
						"YES" },
				{ "NFC Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.NfcControlTest", "YES" },
				{ "SKY FOTA Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.DownloadHistoryTest", "YES" },
				{ "User GPIO Contrl",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.UserGpioCtrl", "YES" },
				{ SoundFreqTest,
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.SoundFreqTest", "YES" },
				{ "Speaker Test",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.StereoSpkTest", "YES" },
				{ "GYRO SENSOR",
						"com.almero.app.test_menu",
						"com.almero.app.test_menu.apps.GyroSensorTestList",
						"YES" }
				};

		// The adapter is handed this list while it is still empty. The loop below fills the same
		// list object, so the rows are there when the list is first drawn.
		MenuListMap = new ArrayList<Map<String, ?>>();
		mTestMnuAdapter = new TestMenuAdapter(this, MenuListMap,
				R.layout.functest_menu, new String[] { "title" },
				new int[] { R.id.text1 });
		setListAdapter(mTestMnuAdapter);

		for (int i = 0; i < Test8378522MainMenu.length; i++) {
			// compareTo returns 0 only for an exact match. Only a flag spelled exactly "NO" hides
			// a row, so "no" or "No" would still be listed.
			if (Test8378522MainMenu[i][3].compareTo("NO") != 0) {
				Intent submenuIntent = new Intent();
				Map<String, Object> item = new HashMap<String, Object>();
				submenuIntent.setClassName(Test8378522MainMenu[i][1],
						Test8378522MainMenu[i][2]);
				// Every test Intent built here carries available=1 as an extra.
				submenuIntent.putExtra("available", 1);
				item.put("title", Test8378522MainMenu[i][0]);
				item.put("intent", submenuIntent);

				MenuListMap.add(item);
			}
		}
	}

	/**
	 * Builds the list first, then takes a FULL_WAKE_LOCK. That lock keeps the screen lit until it
	 * is released in onDestroy or onKeyDown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowList();
		pwrmgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (pwrmgr != null) {
			mWL = pwrmgr.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"TestMenuActivityUsingGyro");
			mWL.acquire();
		}

	}

	/**
	 * Releases the wake lock on exit unless the LCD Never Time Out entry was opened, in which case
	 * the lock stays held after the activity is gone. The isHeld check skips the release when
	 * onKeyDown already released it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (!lcd_never_timeout) {
			if (mWL != null && mWL.isHeld())
				mWL.release();
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Looks the row up by list position. That same position also indexes MenuListMap and the
		// adapter's check set.
		Intent intent = (Intent) ((Map) listView.getItemAtPosition(position))
				.get("intent");

		if (position >= 0 && position < MenuListMap.size()) {
			// Every launch from this menu carries the same WhoStartedThisAtivity extra value,
			// which the started test can read.
			intent.putExtra("WhoStartedThisAtivity", "#8378522#");
			// The loop visits every row but acts only where i equals position, so each click
			// starts exactly one test.
			for (int i = 0; i < MenuListMap.size(); i++) {
				if (i == position) {
					HashMap hashT = (HashMap) MenuListMap.get(i);
					String strT = (String) hashT.get("title");
					// Titles are compared ignoring case. Opening either of these two tests arms
					// the reboot that onKeyDown performs on Back or Home.
					if ("RF Test".equalsIgnoreCase(strT)
							|| "Heat Run Test".equalsIgnoreCase(strT)) {
						reset_after_test = true;
						mTestMnuAdapter.setCheck(position, true);
						startActivity(intent);
					} else if ("LCD Never Time Out".equalsIgnoreCase(strT)) {
						// Keeps the wake lock held through onDestroy and through the reboot path.
						lcd_never_timeout = true;
						mTestMnuAdapter.setCheck(position, true);
						startActivity(intent);
					} else {
						mTestMnuAdapter.setCheck(position, true);
						startActivity(intent);
					}
				}
			}
			// Redraws the rows so the newly checked one shows green when the user comes back to
			// the menu.
			mTestMnuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back and Home share one branch. When no reboot is armed, they fall through to the default
	 * key handling, as every other key does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;

		Log.d("TestMenuActivity", "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
			Log.d("TestMenuActivity", "KEYCODE_HOME or KEYCODE_BACK");
			// With a reboot armed, the key is consumed (ret = true), so the activity stays open
			// until the phone restarts.
			if (reset_after_test) {
				if (!lcd_never_timeout) {
					if (mWL != null && mWL.isHeld())
						mWL.release();
				}
				Log.d("TestMenuActivity", "reset_after_test = true");
				// The dialog only informs the user. It has no buttons and is not dismissed before
				// the reboot.
				final Dialog dialog = new Dialog(TestMenuActivityUsingGyro.this);
				Window window = dialog.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
				dialog.setTitle("Phone Rebooting...");
				dialog.show();

				Handler mHandler = new Handler();

				// Posts a reboot 3000 ms after the key press, passing a null reason. Each further
				// Back or Home press creates another Handler and posts another reboot.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pwrmgr.reboot(null);
					}
				}, 3000);
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * SimpleAdapter that binds the "title" value into R.id.text1. It colours each row green if its
	 * position has been checked and white otherwise.
	 */
	public class TestMenuAdapter extends SimpleAdapter {
		/**
		 * A position that was never put reads as false, so unvisited rows are drawn white.
		 */
		SparseBooleanArray mCheckedItems = new SparseBooleanArray();

		public TestMenuAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(R.id.text1);
			// Items already visited are shown in green
			if (mCheckedItems.get(position)) {
				tv.setTextColor(Color.GREEN);
			} else {
				tv.setTextColor(Color.WHITE);
			}

			return view;
		}

		/**
		 * Only records the state. The caller must call notifyDataSetChanged for the colour change
		 * to show, as onListItemClick does.
		 */
		public void setCheck(int position, boolean b) {
			mCheckedItems.put(position, b);
		}

	}

}
