/*
 * Tests the Charging/Discharging Test screens reached from the 8378522 menu (Real-time and Save
 * log), along with the two charger monitor screens that are opened by class name. The driver state
 * the screens read and write lives in static fields of Sky_ctrl_drv. Those fields are reset before
 * every test, then set directly to stand in for the charger hardware. battery() delivers a battery
 * broadcast with fixed readings and runs the main looper, and tick() moves the looper on by 2 s so
 * that each screen's periodic refresh can pick up driver changes.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Charging/Discharging Test (Real-time, Save log) and the charger monitors. */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreensTest {

	/**
	 * Resets every driver field this class reads or sets (current, test mode, input limit and
	 * battery test), so that each test starts from an idle charger whatever ran before it.
	 */
	@Before
	public void idleCharger() {
		Sky_ctrl_drv.chargerIbattcurr = 0;
		Sky_ctrl_drv.chargerPmChgTest = false;
		Sky_ctrl_drv.chargerSetIinlim = 0;
		Sky_ctrl_drv.batteryTest = 0;
	}

	/** The phone's battery broadcast, a charger of the given plug type in. */
	private static void battery(int status, int plugged) {
		// The readings are fixed: level 57 of scale 100 shows as "Level: 57%", and temperature 253
		// in tenths of a degree shows as "Temperature: 25.3°C".
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 253).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		// Runs the receivers at once, so the labels can be asserted right after the call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tick() {
		// Two seconds of looper time, enough for the screens' periodic refresh to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	private static Activity chargingMenu(String row) throws Exception {
		// The chain is: dial 8378522, open the main menu, tap "Charging/Discharging Test", open
		// that submenu, tap the given row, and open the resulting screen.
		return Phone.open(Phone.tap(Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")),
				"Charging/Discharging Test")), row));
	}

	@Test
	public void realTimeShowsTheBatteryAndTheCharger() throws Exception {
		Activity screen = chargingMenu("Real-time");
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals("Plug type: AC", text(screen, R.id.plug_type));
		assertEquals("Level: 57%", text(screen, R.id.batt_level));
		assertEquals("Status: Charging AC", text(screen, R.id.batt_status));
		assertEquals("Temperature: 25.3\u00B0C", text(screen, R.id.batt_temp));
		assertEquals("FSM state: FSM_STATE_ON_BAT_3", text(screen, R.id.fsm_state));
		// The current is set only after the broadcast, so the label can change only through the
		// timed refresh, not the receiver. Two ticks, 4 s of looper time, are allowed for it.
		Sky_ctrl_drv.chargerIbattcurr = 450;
		tick();
		tick();
		assertEquals("Ibattcurr: 450", text(screen, R.id.i_battcurr));
	}

	@Test
	public void realTimeSwitchesTheDriver() throws Exception {
		Activity screen = chargingMenu("Real-time");
		// Clicking both checkboxes must set the matching driver flags and change the pm_chg_test
		// label.
		screen.findViewById(R.id.pm_chg_test_check).performClick();
		screen.findViewById(R.id.charging_setting_check).performClick();
		assertEquals("pm_chg_test is enabled ", text(screen, R.id.pm_chg_test));
		assertTrue(Sky_ctrl_drv.chargerPmChgTest);
		assertTrue(Sky_ctrl_drv.chargerChargingSetting);
		((Spinner) screen.findViewById(R.id.Set_Iinlim_spinner)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, Sky_ctrl_drv.chargerSetIinlim);
		tick();
		assertEquals("Set Iinlim [500 mA]  : ", text(screen, R.id.set_Iinlim));
	}

	@Test
	public void saveLogTogglesTheDischargingTest() throws Exception {
		Activity screen = chargingMenu("Save log");
		ToggleButton toggle = screen.findViewById(R.id.toggle);
		assertFalse(toggle.isChecked());
		// Turning the toggle on must set batteryTest to 1 and create the powerlog file in the
		// app's data directory. Turning it off must undo both.
		toggle.performClick();
		assertEquals(1, Sky_ctrl_drv.batteryTest);
		assertTrue(new File(screen.getDataDir(), "powerlog").exists());
		toggle.performClick();
		assertEquals(0, Sky_ctrl_drv.batteryTest);
		assertFalse(new File(screen.getDataDir(), "powerlog").exists());
	}

	@Test
	public void saveLogShowsTheRunningTestAndKeepsItsLog() throws Exception {
		// Stands for a test already running, with a log already written. The screen must open with
		// the toggle checked and leave the log's contents untouched.
		Sky_ctrl_drv.batteryTest = 1;
		File log = new File(RuntimeEnvironment.getApplication().getDataDir(), "powerlog");
		Files.write(log.toPath(), "57%".getBytes());
		assertTrue(((ToggleButton) chargingMenu("Save log").findViewById(R.id.toggle)).isChecked());
		assertEquals("57%", new String(Files.readAllBytes(log.toPath())));
	}

	/** The intent that the 4648 "Function" menu's Charging row gives. */
	private static Activity chargerMonitor(String name) throws Exception {
		// Opens the monitor by its class name, since it is not reached through the 8378522 menu
		// chain.
		return Phone.open(new Intent().setClassName("com.almero.app.test_menu", "com.almero.app.test_menu.apps." + name));
	}

	@Test
	public void chargerMonitorPassesWhenChargingWithCurrent() throws Exception {
		Activity screen = chargerMonitor("ChargerMonitorTest");
		// The flag starts at FAIL before any battery broadcast has arrived.
		assertEquals("Flag : FAIL", text(screen, R.id.flag));
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		// Charging on USB with 450 drawn must give PASS in green and store 1 through
		// Phone.nand(42). The next test gets FAIL and 0 with 300 on AC, so these two values
		// bracket the pass limit.
		Sky_ctrl_drv.chargerIbattcurr = 450;
		tick();
		assertEquals("Flag : PASS", text(screen, R.id.flag));
		assertEquals(Color.GREEN, ((TextView) screen.findViewById(R.id.flag)).getCurrentTextColor());
		assertEquals(1, Phone.nand(42));
	}

	@Test
	public void chargerMonitorFailsOnALowCurrent() throws Exception {
		Activity screen = chargerMonitor("ChargerMonitorTest");
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
		Sky_ctrl_drv.chargerIbattcurr = 300;
		tick();
		assertEquals("Flag : FAIL", text(screen, R.id.flag));
		assertEquals(0, Phone.nand(42));
	}

	@Test
	public void oneShotChargerCheckDecidesOnTheFirstBroadcast() throws Exception {
		// The _2 monitor decides on the first broadcast alone. Charging gives "PASS", RESULT_OK
		// and a finish. Discharging while unplugged gives "Fail" and RESULT_CANCELED.
		Activity screen = chargerMonitor("ChargerMonitorTest_2");
		battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		assertEquals("PASS", text(screen, R.id.flag));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		screen = chargerMonitor("ChargerMonitorTest_2");
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		assertEquals("Fail", text(screen, R.id.flag));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
