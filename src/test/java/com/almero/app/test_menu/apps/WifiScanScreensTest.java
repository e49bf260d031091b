/*
 * Robolectric tests for the Wi-Fi scan screens: the level list, the 4648 and 4649 line tests with
 * their line pickers, and the two-band AP connection test. Before each test Wi-Fi is switched off.
 * A test then seeds the shadow WifiManager with scan results, opens a screen with the available
 * extra set to 1, and moves it forward by sending system broadcasts and advancing the main looper
 * clock. Results are read from four places: the screen's text views, its result code and intent,
 * the Wi-Fi enabled flag, and the NAND slot read through Phone.nand. The idle lengths decide which
 * timed steps of a screen have run before each check.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiScanScreensTest {
	/**
	 * The application's WifiManager; tests seed its shadow's scan list and read its enabled flag.
	 */
	private WifiManager mWifi;

	@Before
	public void wifiOff() {
		mWifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Starting with Wi-Fi off means a later true from isWifiEnabled shows the screen turned it
		// on.
		mWifi.setWifiEnabled(false);
	}

	/**
	 * Only SSID, level in dBm and frequency in MHz are set; 2412 is a 2.4 GHz channel and 5180 a 5
	 * GHz one.
	 */
	private static ScanResult ap(String ssid, int level, int frequency) {
		ScanResult ap = new ScanResult();
		ap.SSID = ssid;
		ap.level = level;
		ap.frequency = frequency;
		return ap;
	}

	private void accessPoints(ScanResult... aps) {
		// Replaces the whole scan list; with no arguments it becomes empty.
		shadowOf(mWifi).setScanResults(Arrays.asList(aps));
	}

	private static void phoneSends(Intent intent) {
		// Delivers the broadcast, then runs 100 ms of looper time so receivers and the work they
		// post finish before the next check.
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle(100);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent screen(Class<?> type) {
		return new Intent().setClassName("com.almero.app.test_menu", type.getName()).putExtra("available", 1);
	}

	@Test
	public void levelTestListsTheAccessPointsWithTheWeakOnesInRed() throws Exception {
		accessPoints(ap("ALMERO_A", -60, 2412), ap("ALMERO_B", -70, 5180));
		ActivityController<WiFiLevelTest> screen = Phone.start(screen(WiFiLevelTest.class));
		WiFiLevelTest level = screen.get();
		// The title reads Wi-Fi Enabling until the supplicant reports a connection; that broadcast
		// switches it to the AP list.
		assertEquals("\nWi-Fi Enabling...\n", text(level, R.id.title));
		assertTrue(mWifi.isWifiEnabled());
		phoneSends(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true));
		assertEquals("\n- Access Point List -\n", text(level, R.id.title));
		LinearLayout list = (LinearLayout) level.findViewById(R.id.list);
		// Four children: the two AP rows, the total line at index 2, and one more view.
		assertEquals(4, list.getChildCount());
		TextView weak = (TextView) list.getChildAt(1);
		assertEquals("ALMERO_B     (-70 dBm)", weak.getText().toString());
		// -70 dBm is drawn red while -60 dBm stays white, so the screen's cut-off lies between
		// those levels.
		assertEquals(Color.RED, weak.getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) list.getChildAt(0)).getCurrentTextColor());
		assertEquals("(Total No. : 2)", ((TextView) list.getChildAt(2)).getText().toString());
		// Pausing turns Wi-Fi off and resuming turns it back on.
		screen.pause();
		assertFalse(mWifi.isWifiEnabled());
		screen.resume();
		assertTrue(mWifi.isWifiEnabled());
	}

	@Test
	public void lineTest4648PassesWhenBothLineAccessPointsAreStrong() throws Exception {
		Intent picker = screen(Wifi4648_FunctionTestSubMenu.class).putExtra("nSelIndex", new int[10])
				.putExtra("nSelNum", 0);
		Wifi4648_FunctionTestSubMenu lines = Phone.open(picker);
		// Position 2 returns RESULT_OK at once, with apssid holding that line's 2.4G and 5G SSIDs.
		lines.getListView().performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(lines).getResultCode());
		String[] apssid = shadowOf(lines).getResultIntent().getStringArrayExtra("apssid");
		assertEquals(Arrays.asList("F_3Line_2.4G", "F_3Line_5G"), Arrays.asList(apssid));

		// The 5G AP at -80 dBm only equals its -80 dBm threshold and the test still expects a
		// pass. OTHER is strongest but is not named in apssid.
		accessPoints(ap("F_3Line_2.4G", -60, 2412), ap("F_3Line_5G", -80, 5180), ap("OTHER", -40, 2437));
		mWifi.setWifiEnabled(true);
		Wifi4648Test test = Phone.open(screen(Wifi4648Test.class).putExtra("apssid", apssid));
		idle(100);
		assertTrue(text(test, R.id.WifiTextView01).endsWith("Threshold 2G AP : -75 dBm, 5G AP : -80 dBm\n\n"));
		assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
		assertEquals(1, shadowOf(test).getResultIntent().getIntExtra("AP5GHz", 0));
		// A pass writes 1 to NAND slot 8 and switches Wi-Fi off again.
		assertEquals(1, Phone.nand(8));
		assertFalse(mWifi.isWifiEnabled());
	}

	@Test
	public void lineTest4648FailsWhenNoScanComesIn23Seconds() throws Exception {
		Wifi4648Test.wifi_factory_flag = 1; // an earlier run in this process had a result
		ActivityController<Wifi4648Test> screen = Phone.start(screen(Wifi4648Test.class)
				.putExtra("apssid", new String[] { "ALL", "ALL" }));
		// A pause and resume before any scan result must leave Wi-Fi on.
		Wifi4648Test test = screen.pause().resume().get();
		assertTrue(mWifi.isWifiEnabled());
		// No scan results are seeded, so after 23 seconds the screen gives up with RESULT_CANCELED
		// and slot 8 stays 0.
		idle(23000);
		assertTrue(text(test, R.id.WifiTextView01).endsWith("No device found!! Failed!!\n\n"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
		assertEquals(0, Phone.nand(8));
	}

	@Test
	public void lineTest4649ShowsEachBandAndHandsTheLinesBack() throws Exception {
		Intent picker = screen(Wifi4649_FunctionTestSubMenu.class).putExtra("nSelIndex", new int[10])
				.putExtra("nSelNum", 0);
		Wifi4649_FunctionTestSubMenu lines = Phone.open(picker);
		// Position 9 starts the next screen directly, passing ALL for both lines.
		lines.getListView().performItemClick(null, 9, 9);
		Intent started = shadowOf(lines).getNextStartedActivity();
		assertEquals(Arrays.asList("ALL", "ALL"), Arrays.asList(started.getStringArrayExtra("apssid")));

		// A at -75 dBm on 2412 MHz is expected to pass and B at -81 dBm on 5180 MHz to fail, so
		// slot 8 stays 0.
		accessPoints(ap("A", -75, 2412), ap("B", -81, 5180));
		mWifi.setWifiEnabled(true);
		Wifi4649Test test = Phone.open(started);
		idle(10000);
		assertEquals("2GHz Success!\n", text(test, R.id.WifiTextView_success));
		assertEquals("5GHz Fail!\nFail!\n", text(test, R.id.WifiTextView_fail));
		assertEquals(0, Phone.nand(8));

		// Back on the picker hands back the selection: slot 9 marked 1, a count of 1 and
		// nTestComplete 0.
		lines.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(lines).getResultIntent();
		assertEquals(1, back.getIntArrayExtra("nSelIndex")[9]);
		assertEquals(1, back.getIntExtra("nSelNum", 0));
		assertEquals(0, back.getIntExtra("nTestComplete", -1));
	}

	@Test
	public void apConnectionConnectsOnBothBandsAndLoadsThePages() throws Exception {
		accessPoints(ap("ALMERO_WIFI_2.4G", -50, 2412), ap("ALMERO_WIFI_5G", -55, 5180));
		Func_APconnectTest test = Phone.open(screen(Func_APconnectTest.class));
		WebView page = (WebView) test.findViewById(R.id.webView);
		// The first page load completes here, and the early COMPLETED broadcast must not load any
		// URL: it is still null after 5 s.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		phoneSends(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
		idle(5000);
		assertNull(shadowOf(page).getLastLoadedUrl());
		// Each pass runs in order. The enabled broadcast makes the band's AP the first configured
		// network, with its SSID quoted. COMPLETED loads that band's page within 5 s. Two seconds
		// later, after the 2.4 GHz pass only, Wi-Fi is off, and the disabled broadcast sent then
		// starts the 5 GHz pass.
		for (int band = 0; band < 2; band++) {
			assertTrue(mWifi.isWifiEnabled());
			phoneSends(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
			assertEquals(band == 0 ? "\"ALMERO_WIFI_2.4G\"" : "\"ALMERO_WIFI_5G\"",
					mWifi.getConfiguredNetworks().get(0).SSID);
			phoneSends(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
					.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.COMPLETED));
			idle(5000);
			assertEquals(band == 0 ? "http://m.naver.com" : "http://m.daum.net", shadowOf(page).getLastLoadedUrl());
			idle(2000);
			if (band == 0) {
				assertFalse(mWifi.isWifiEnabled());
				phoneSends(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
						.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
			}
		}
		// 500 ms after the second page, both passes are shown, the result is RESULT_OK and NAND
		// slot 0x36 holds 1; 2 s more and the screen is finishing.
		idle(500);
		assertEquals("2GHz Pass!!\n5GHz Pass!!\n", text(test, R.id.WifiTextView_Pass));
		assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
		assertEquals(1, Phone.nand(0x36));
		idle(2000);
		assertTrue(test.isFinishing());
	}

	@Test
	public void apConnectionFailsBothBandsWhenNoAccessPointIsFound() throws Exception {
		accessPoints();
		// A network saved before the test, with id 0, is used to check the list is restored.
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HOME\"";
		assertEquals(0, mWifi.addNetwork(home));
		ActivityController<Func_APconnectTest> screen = Phone.start(screen(Func_APconnectTest.class));
		Func_APconnectTest test = screen.get();
		phoneSends(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		// With no AP on either band, 40 seconds end both passes as failures.
		idle(40000);
		assertEquals("2GHz Fail\n5GHz Fail\nFail", text(test, R.id.WifiTextView_Fail));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
		assertEquals(0, Phone.nand(0x36));
		screen.pause();
		// After pause the saved HOME network is first in the configured list again.
		assertEquals("\"HOME\"", mWifi.getConfiguredNetworks().get(0).SSID);
	}
}
