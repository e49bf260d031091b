/*
 * Robolectric tests that open the WIFI test screen from the phone's test menu, switch its tabs and
 * work their widgets, then compare the radio calls recorded in PhoneLog. Setup dials a code, taps
 * the menu entry and opens the started tab host, which every test reaches its tabs through. The
 * helpers advance the main looper after each tab switch, spinner pick or click, so that posted and
 * timed work runs before the assertions. SkyWifiTest's static fields supply the RSSI and packet
 * numbers that the receive tabs display.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.app.test_menu.TestMenuActivity;
import com.almero.device.wifi.SkyWifiTest;
import com.almero.framework.PhoneLog;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiTestTabsTest {
	/**
	 * Tab host under test, opened again before each test by openWifiTest.
	 */
	private WIFITest mTabs;

	@Before
	public void openWifiTest() throws Exception {
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		Phone.tap(menu.getListView(), "WIFI Test");
		mTabs = Phone.open(shadowOf(menu).getNextStartedActivity());
		// Confirms that opening the host initialised WIFI before any tab is touched.
		assertTrue(PhoneLog.take().contains("initWIFI()"));
	}

	/**
	 * Switches tabs and idles so the tab's lifecycle and posted work run, then returns the child
	 * activity now hosted by the LocalActivityManager.
	 */
	private Activity tab(int index) {
		mTabs.getTabHost().setCurrentTab(index);
		idle(100);
		return mTabs.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Advances the paused main looper's clock by ms, running every message that falls due within
	 * that span, including delayed on/off toggling.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Matches by the spinner's displayed text. If no label matches, the selection is left alone;
	 * if several match, the last one wins. The idle lets the selection listener run.
	 */
	private static void pick(Activity activity, int spinner, String label) {
		Spinner view = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (label.equals(view.getItemAtPosition(i).toString())) {
				view.setSelection(i);
			}
		}
		idle(100);
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(100);
	}

	@Test
	public void commonTabCyclesTxOnAndOff() {
		Activity common = tab(0);
		assertTrue(common instanceof WIFI_common_testActivity);
		type(common, R.id.edit_wifitest_select_channel, "7");
		type(common, R.id.edit_wifitest_tx_pwr, "15");
		type(common, R.id.edit_wifitest_tx_rate, "50");
		type(common, R.id.edit_wifitest_tx_on_time, "1");
		type(common, R.id.edit_wifitest_tx_off_time, "2");
		// With on time 1 and off time 2, Tx runs for 1 s, then stops for 2 s, then starts again,
		// which the idles of 1000 and 2000 ms below trace.
		tap(common, R.id.togglebutton_wifitest_on_off);
		assertEquals(Arrays.asList("Tx_parameter_1(1)", "Tx_parameter_2(0, 1024, 200)", "turnOnTx(7, 15, 50)"),
				PhoneLog.take());
		idle(1000);
		assertTrue(PhoneLog.take().contains("turnOffTx()"));
		idle(2000);
		assertTrue(PhoneLog.take().contains("turnOnTx(7, 15, 50)"));
		// Leaving the common tab stops Tx, and the cycle stays paused: 5 s pass with no turnOnTx.
		tab(1);
		assertTrue(PhoneLog.take().contains("turnOffTx()"));
		idle(5000);
		assertFalse(PhoneLog.take().contains("turnOnTx(7, 15, 50)"));
		// Returning gives back the same activity instance, and its Tx resumes at once.
		assertTrue(tab(0) == common);
		assertTrue(PhoneLog.take().contains("turnOnTx(7, 15, 50)"));
		tap(common, R.id.togglebutton_wifitest_on_off);
		// After the toggle is switched off, 5 s of idling log only the single turnOffTx, so no
		// timed restart remains.
		idle(5000);
		assertEquals(Arrays.asList("turnOffTx()"), PhoneLog.take());
	}

	@Test
	public void txTabsSendPacketsAndCwOnTheChosenChannelAndRateAndResumeThem() {
		Activity tx2g = tab(1);
		tap(tx2g, R.id.radio_bandwidth_20MHz);
		pick(tx2g, R.id.spinner_channel, "RF_CHAN_6(2437)");
		pick(tx2g, R.id.spinner_mode, "11n");
		pick(tx2g, R.id.spinner_rate, "MCS7 65 Mbps");
		type(tx2g, R.id.edit_wifitest_tx_frame, "0");
		type(tx2g, R.id.edit_wifitest_tx_payload_size, "1024");
		type(tx2g, R.id.edit_wifitest_tx_spacing, "200");
		type(tx2g, R.id.edit_wifitest_tx_power, "15");
		// Discards the calls logged while the tab was being set up, so the next assertEquals sees
		// only what the start toggle logs.
		PhoneLog.take();
		tap(tx2g, R.id.togglebutton_wifitest_tx_start);
		assertEquals(Arrays.asList("Tx_parameter_1(0)", "Tx_parameter_2(0, 1024, 200)", "turnOnTx(6, 15, 30)"),
				PhoneLog.take());
		// Switching to CW stops packet Tx before any waveform starts.
		tap(tx2g, R.id.radio_cw);
		assertTrue(PhoneLog.take().contains("turnOffTx()"));
		type(tx2g, R.id.edit_wifitest_cw_gain, "10");
		tap(tx2g, R.id.togglebutton_wifitest_waveform_start);
		assertTrue(PhoneLog.take().contains("turnOn_waveform_tx(6, 10, 0)"));

		Activity tx5g = tab(2);
		// Leaving the 2G tab stops its CW waveform.
		assertTrue(PhoneLog.take().contains("turnOff_waveform_tx()"));
		tap(tx5g, R.id.radio_bandwidth_40MHz);
		pick(tx5g, R.id.spinner_channel, "RF_CHAN_40MHz_38(5190)");
		pick(tx5g, R.id.spinner_mode, "11ac");
		pick(tx5g, R.id.spinner_rate, "VHT MCS9 180 Mbps (40MHz)");
		type(tx5g, R.id.edit_wifitest_tx_power, "12");
		tap(tx5g, R.id.togglebutton_wifitest_tx_start);
		// Starting with the frame, payload and spacing fields still empty leaves the toggle
		// unchecked and logs no turnOnTx.
		assertFalse(((ToggleButton) tx5g.findViewById(R.id.togglebutton_wifitest_tx_start)).isChecked());
		assertFalse(PhoneLog.take().contains("turnOnTx(38, 0, 90)"));
		type(tx5g, R.id.edit_wifitest_tx_frame, "0");
		type(tx5g, R.id.edit_wifitest_tx_payload_size, "1024");
		type(tx5g, R.id.edit_wifitest_tx_spacing, "200");
		tap(tx5g, R.id.togglebutton_wifitest_tx_start);
		assertTrue(PhoneLog.take().containsAll(Arrays.asList("Tx_parameter_1(1)", "turnOnTx(38, 12, 90)")));

		tab(1);
		assertTrue("the CW stopped on leaving 2G starts again", PhoneLog.take().contains("turnOn_waveform_tx(6, 10, 0)"));
		tab(2);
		assertTrue(PhoneLog.take().contains("turnOnTx(38, 12, 90)"));
		tap(tx5g, R.id.togglebutton_wifitest_tx_start);
		tap(tx5g, R.id.radio_bandwidth_20MHz);
		pick(tx5g, R.id.spinner_channel, "RF_CHAN_161(5805)");
		tap(tx5g, R.id.togglebutton_wifitest_tx_start);
		// Only the channel and power are checked, because the rate argument after the bandwidth
		// change is not fixed here.
		assertTrue(PhoneLog.take().stream().anyMatch(call -> call.startsWith("turnOnTx(161, 12, ")));
	}

	@Test
	public void rxTabsShowRssiAndPacketCounts() {
		// Seeds the values the Rx tabs read back: 1000 total = 990 MAC + 10 error packets.
		SkyWifiTest.rssi = -55;
		SkyWifiTest.totalPackets = 1000;
		SkyWifiTest.macPackets = 990;
		SkyWifiTest.errorPackets = 10;
		Activity rx2g = tab(3);
		tap(rx2g, R.id.radio_bandwidth_20MHz);
		pick(rx2g, R.id.spinner_channel, "RF_CHAN_11(2462)");
		tap(rx2g, R.id.button_get_rssi);
		// Get RSSI turns Rx on first, then sets the parameters: 0 for 20MHz and channel 11.
		assertEquals(Arrays.asList("turnOnRx()", "Rx_parameter(0, 11)"), PhoneLog.take());
		assertEquals("-55", ((TextView) rx2g.findViewById(R.id.text_wifitest_rssi)).getText().toString());
		tap(rx2g, R.id.button_get_packet);
		assertEquals("990", ((TextView) rx2g.findViewById(R.id.text_wifitest_mac_packets)).getText().toString());
		assertEquals("10", ((TextView) rx2g.findViewById(R.id.text_wifitest_mac_error_packets)).getText().toString());
		assertTrue(PhoneLog.take().contains("turnOffRx()"));

		Activity rx5g = tab(4);
		tap(rx5g, R.id.radio_bandwidth_80MHz);
		pick(rx5g, R.id.spinner_channel, "RF_CHAN_80MHz_155(5775)");
		tap(rx5g, R.id.button_get_packet);
		// 80MHz gives 7 as the first Rx_parameter argument.
		assertTrue(PhoneLog.take().contains("Rx_parameter(7, 155)"));
		assertEquals("1000", ((TextView) rx5g.findViewById(R.id.text_wifitest_total_packets)).getText().toString());
		tap(rx5g, R.id.button_reset_packet);
		// Reset shows 0 in the total count even though the seeded total is still 1000.
		assertEquals("0", ((TextView) rx5g.findViewById(R.id.text_wifitest_total_packets)).getText().toString());
		assertTrue(PhoneLog.take().contains("turnOnRx()"));
		tap(rx5g, R.id.radio_bandwidth_20MHz);
		pick(rx5g, R.id.spinner_channel, "RF_CHAN_165(5825)");
		tap(rx5g, R.id.button_get_rssi);
		assertTrue(PhoneLog.take().contains("Rx_parameter(0, 165)"));
	}
}
