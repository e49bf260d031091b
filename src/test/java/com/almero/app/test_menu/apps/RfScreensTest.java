/*
 * Tests the RF screens against the Sky_rftest_MDM modem stub, whose static fields hold channel,
 * band, power and path state and whose NV reads and writes persist between calls. Screens are
 * opened through the dial menu or directly with an intent. Values are typed into the boxes and
 * committed with an Enter key, and the effects are read back from the stub and from the PhoneLog
 * call log. The tests cover entering FTM mode and the cal state, toggling TX with its timers, the
 * antenna path NV items, the repair mode screen and the calibration summary.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.app.test_menu.TestMenuActivity;
import com.almero.app.test_menu.apps.heatrun.heatrun_RFTest;
import com.almero.framework.PhoneLog;
import com.almero.test.Sky_rftest_MDM;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RfScreensTest {
	/**
	 * An instance used only to preset and query the stub; the screens work on the same stub state.
	 */
	private final Sky_rftest_MDM mModem = new Sky_rftest_MDM();

	@Before
	public void idleModem() {
		// Static state outlives a test, so each test starts from the same mode and power values
		// and with an empty log.
		Sky_rftest_MDM.sysMode = 5;
		Sky_rftest_MDM.linRgi = 0;
		Sky_rftest_MDM.linPaBias = 0;
		Sky_rftest_MDM.linPaRange = 0;
		PhoneLog.take();
	}

	private static void enter(Activity activity, int id, String value) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(value);
		// Dispatches only an ACTION_DOWN of Enter; no key up follows.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void rfTestEntersFtmAndCyclesTxOnTheChosenBand() throws Exception {
		// These preset stub values must appear in the boxes once the screen has read them.
		Sky_rftest_MDM.channel = 10700;
		Sky_rftest_MDM.linRgi = 42;
		Sky_rftest_MDM.linPaBias = 3;
		Sky_rftest_MDM.linPaRange = 1;
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		Phone.tap(menu.getListView(), "RF Test");
		RFTest rf = Phone.open(shadowOf(menu).getNextStartedActivity());
		// One second lets the screen's delayed start put the modem into FTM mode and raise the cal
		// state to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, mModem.isFTMMode_MDM());
		assertTrue(PhoneLog.take().contains("setCalState_MDM(1)"));
		assertEquals(9, Sky_rftest_MDM.band);
		assertEquals("10700", text(rf, R.id.edit1));
		// edit2 starts at 23, while the other boxes mirror the stub's RGI, PA bias and PA range.
		assertEquals("23", text(rf, R.id.edit2));
		assertEquals("42", text(rf, R.id.idrgi));
		assertEquals("3", text(rf, R.id.idapt));
		assertEquals("1", text(rf, R.id.idrange));

		// A new channel takes effect in the stub as soon as it is entered.
		enter(rf, R.id.edit1, "10800");
		assertEquals(10800, Sky_rftest_MDM.channel);
		enter(rf, R.id.edit3, "1");
		// Short times of 1 in edit3 and edit4 keep the waits below brief.
		enter(rf, R.id.edit4, "1");
		PhoneLog.take();
		((ToggleButton) rf.findViewById(R.id.toggle)).performClick();
		// Starting TX sets TX mode 1 and writes the stub's RGI of 42 as the PDM.
		List<String> calls = PhoneLog.take();
		assertTrue(calls.containsAll(List.of("setTxMode_MDM(1)", "setPDM_MDM(42)")));
		// The timers turn TX off after the on time and on again after the off time.
		for (int i = 0; i < 100 && !calls.contains("setTxMode_MDM(0)"); i++) {
			// These waits sleep in real time instead of idling the looper; each is capped at 100
			// tries of 100 ms, so a timer that never fires ends in the failed assert rather than a
			// hang.
			Thread.sleep(100);
			calls.addAll(PhoneLog.take());
		}
		// The second wait looks for a TX on that comes after the first TX off.
		for (int i = 0; i < 100 && calls.lastIndexOf("setTxMode_MDM(1)") < calls.indexOf("setTxMode_MDM(0)"); i++) {
			Thread.sleep(100);
			calls.addAll(PhoneLog.take());
		}
		assertTrue(calls.toString(), calls.lastIndexOf("setTxMode_MDM(1)") > calls.indexOf("setTxMode_MDM(0)"));
		((ToggleButton) rf.findViewById(R.id.toggle)).performClick();
		// Toggling again turns TX off at once.
		assertTrue(PhoneLog.take().contains("setTxMode_MDM(0)"));
	}

	@Test
	public void rfTestClampsThePowerKeepsEmptyBoxesAndStopsATxStartedWithoutAnOnTime() throws Exception {
		RFTest rf = Robolectric.setupActivity(RFTest.class);
		// Empty entries in every box should leave their earlier values, and the toggles below must
		// still work.
		enter(rf, R.id.edit2, "");
		enter(rf, R.id.edit1, "");
		enter(rf, R.id.edit3, "");
		enter(rf, R.id.edit4, "");
		// An on time of 0 starts a TX that no timer ends; the second toggle, after the on time is
		// set to 5, must still stop it.
		enter(rf, R.id.edit3, "0");
		rf.findViewById(R.id.toggle).performClick();
		enter(rf, R.id.edit3, "5");
		PhoneLog.take();
		rf.findViewById(R.id.toggle).performClick();
		assertTrue(PhoneLog.take().contains("setTxMode_MDM(0)"));
		// Power above the range is cut to 30; increase from 30 goes to -30, and decrease from -30
		// goes back to 30.
		enter(rf, R.id.edit2, "35");
		assertEquals("30", text(rf, R.id.edit2));
		rf.findViewById(R.id.increase).performClick();
		assertEquals("-30", text(rf, R.id.edit2));
		rf.findViewById(R.id.decrease).performClick();
		assertEquals("30", text(rf, R.id.edit2));
	}

	@Test
	public void rfScreensLeftBeforeTxLowerTheCalState() throws Exception {
		// RFTest, RF4648Test and the heat run RF step must each raise the cal state on start and
		// lower it when destroyed, even though TX was never started.
		for (Class<?> screen : List.of(RFTest.class, RF4648Test.class, heatrun_RFTest.class)) {
			ActivityController<Activity> rf = Phone.start(new Intent().setClassName("com.almero.app.test_menu",
					screen.getName()).putExtra("available", 1));
			// 1.5 s covers each screen's delay before it raises the cal state.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertTrue(screen.getName(), PhoneLog.take().contains("setCalState_MDM(1)"));
			rf.pause().stop().destroy();
			assertTrue(screen.getName(), PhoneLog.take().contains("setCalState_MDM(0)"));
		}
	}

	@Test
	public void antennaSwitchingReadsAndWritesTheRxPathsThenAsksForTheReboot() throws Exception {
		// The path and the NV items are preset so the four radio groups open on known choices.
		Sky_rftest_MDM.lteRxPath = 5;
		mModem.rf_nv_write_cmd_by_byte_MDM(3851, new byte[] { 6 });
		mModem.rf_nv_write_cmd_by_short_MDM(1018, new short[] { 17 });
		mModem.rf_nv_write_cmd_by_byte_MDM(818, new byte[] { 0 });
		PhoneLog.take();
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		Phone.tap(menu.getListView(), "RF Antenna Switching");
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<RFAntennaSwitching> controller = Robolectric
				.buildActivity(RFAntennaSwitching.class, intent).setup();
		RFAntennaSwitching screen = controller.get();
		assertEquals(R.id.lte_rx1, ((RadioGroup) screen.findViewById(R.id.lte)).getCheckedRadioButtonId());
		assertEquals(R.id.wcdma_rx1, ((RadioGroup) screen.findViewById(R.id.wcdma_rx_diversity)).getCheckedRadioButtonId());
		assertEquals(R.id.cdma1x_dynamic_div, ((RadioGroup) screen.findViewById(R.id.cdma1x)).getCheckedRadioButtonId());
		assertEquals(R.id.evdo_rx0, ((RadioGroup) screen.findViewById(R.id.evdo)).getCheckedRadioButtonId());

		((RadioButton) screen.findViewById(R.id.lte_rx0)).performClick();
		((RadioButton) screen.findViewById(R.id.wcdma_div)).performClick();
		((RadioButton) screen.findViewById(R.id.cdma1x_primary)).performClick();
		((RadioButton) screen.findViewById(R.id.evdo_rx1)).performClick();
		// The LTE path control and the three NV items already read the new values before the
		// screen is left.
		assertEquals(6, mModem.lte_RxPathControl_MDM(0));
		assertEquals(3, mModem.rf_nv_read_cmd_by_byte_MDM(3851, 1)[0]);
		assertEquals(0, mModem.rf_nv_read_cmd_by_short_MDM(1018, 2)[0]);
		assertEquals(33, mModem.rf_nv_read_cmd_by_byte_MDM(818, 1)[0]);
		controller.pause().stop().destroy();
		// Leaving the screen after a change asks for a test reboot, which shows in the log.
		assertTrue(PhoneLog.take().contains("Sky_Ctrl_Set_Test_Reboot(1)"));
	}

	@Test
	public void antennaSwitchingWritesNothingOnALaterVisit() throws Exception {
		Intent intent = Phone.tap(Phone.open(Phone.dial("8378522")), "RF Antenna Switching");
		// The first visit is opened and closed without changes; the second must log no call at
		// all, neither a write nor a reboot request.
		Phone.start(intent).pause().stop().destroy();
		PhoneLog.take();
		Phone.start(intent);
		assertEquals(List.of(), PhoneLog.take());
	}

	@Test
	public void repairModeDrivesTxAtTheChosenPower() throws Exception {
		// RGI 50 must be shown and then used as the PDM when TX starts.
		Sky_rftest_MDM.linRgi = 50;
		Sky_rftest_MDM.linPaBias = 2;
		Sky_rftest_MDM.linPaRange = 0;
		RF4648Test rf = Phone.open(new Intent().setClassName("com.almero.app.test_menu",
				RF4648Test.class.getName()).putExtra("available", 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, mModem.isFTMMode_MDM());
		assertTrue(PhoneLog.take().contains("setCalState_MDM(1)"));
		assertEquals("50", text(rf, R.id.idrgi));
		// An empty entry comes first, then a power of 10; TX must still start with the preset RGI.
		enter(rf, R.id.edit2, "");
		enter(rf, R.id.edit2, "10");
		PhoneLog.take();
		((ToggleButton) rf.findViewById(R.id.toggle)).performClick();
		assertTrue(PhoneLog.take().containsAll(List.of("setTxMode_MDM(1)", "setPDM_MDM(50)")));
		((ToggleButton) rf.findViewById(R.id.toggle)).performClick();
		assertTrue(PhoneLog.take().contains("setTxMode_MDM(0)"));
	}

	@Test
	public void calCheckShowsEachTechnologyAndItsBandsThenCloses() throws Exception {
		// The summary lines below are built from the cal done word, the internal cal value and the
		// NV items preset here.
		Sky_rftest_MDM.calDone = 0x0A01;
		Sky_rftest_MDM.internalCal = 7;
		mModem.rf_nv_write_cmd_by_byte_MDM(573, new byte[] { 1, 2, 0, 0, 3, 0, 0, 1, 5 });
		mModem.rf_nv_write_cmd_by_byte_MDM(60094, new byte[] { 0x03, 0, 0, 0 });
		mModem.rf_nv_write_cmd_by_byte_MDM(60095, new byte[] { 0x10, 0, 0, 0 });
		mModem.rf_nv_write_cmd_by_byte_MDM(60096, new byte[] { 0x11, 0, 0, 0 });
		mModem.rf_nv_write_cmd_by_byte_MDM(60098, new byte[] { 0x45, 0, 0, 0, 0, 0, 0, 0 });
		RFCalDoneTest cal = Phone.open(new Intent().setClassName("com.almero.app.test_menu",
				RFCalDoneTest.class.getName()).putExtra("available", 1));
		assertEquals(" RFCAL TOOL Ver: 12003001-5", text(cal, R.id.rfcal_tool));
		assertEquals(" CDMA HDR:  NG ", text(cal, R.id.mdm_cdma));
		assertEquals(" WCDMA:     OK ", text(cal, R.id.mdm_wcdma));
		assertEquals(" GSM:       NG ", text(cal, R.id.mdm_gsm));
		assertEquals(" LTE:        OK ", text(cal, R.id.mdm_lte));
		assertEquals("HDR bands: BC4", text(cal, R.id.cal_hdr_check));
		assertEquals("1xSV bands: BC0 BC1", text(cal, R.id.cal_1xsv_check));
		assertEquals("WCDMA bands: B1 B5", text(cal, R.id.cal_wcdma_check));
		assertEquals("LTE bands: B1 B3 B7", text(cal, R.id.cal_lte_check));
		assertEquals(" MSM Internal Cal:  OK(7) ", text(cal, R.id.mdm_internal));
		assertEquals(" ALL BAND CAL: OK ", text(cal, R.id.mdm_all));
		// The summary closes itself within 5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(cal.isFinishing());
	}
}
