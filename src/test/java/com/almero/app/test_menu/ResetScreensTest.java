/*
 * Tests the reset and debug screens under the 8378522 menu against the static fields of ResetTest,
 * which the screens read and write. openMenu clears those fields before each test, so values set
 * by one test cannot leak into the next. Each test then seeds counts or modes and opens a screen
 * through the menu or the Software Debug Info list. It clicks the screen's buttons and checks both
 * the texts shown and the fields afterwards.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.almero.device.sysreset.ResetTest;
import com.almero.framework.PhoneLog;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Power On Count, Software Debug Info and its screens, Option Power OnOff Test. */
@RunWith(RobolectricTestRunner.class)
public class ResetScreensTest {
	/**
	 * The 8378522 menu activity, opened fresh before every test.
	 */
	private Activity menu;

	@Before
	public void openMenu() throws Exception {
		// The assertion after a reset shows that resetCounts holds thirteen slots, and all of them
		// are zeroed here.
		Arrays.fill(ResetTest.resetCounts, 0);
		ResetTest.swResetCounts.clear();
		ResetTest.ssrStates.clear();
		ResetTest.ramDump = 0;
		ResetTest.usbDump = 0;
		// User dump starts at mode 22, which the screen shows as DISABLE.
		ResetTest.userDumpMode = 22;
		menu = Phone.open(Phone.dial("8378522"));
	}

	/**
	 * Finds a TextView in either an activity or an AlertDialog; anything else makes the cast
	 * throw.
	 */
	private static String text(Object screen, int id) {
		TextView view = screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: ((AlertDialog) screen).findViewById(id);
		return view.getText().toString();
	}

	/**
	 * Opens Software Debug Info, then the screen behind the named row.
	 */
	private Activity debugInfo(String row) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.tap(menu, "Software Debug Info")), row));
	}

	@Test
	public void powerOnCountShowsTheCountAndTheLastReasons() throws Exception {
		// Slot 0 is the count shown on the screen. The info dialog shows slot 8's value in
		// reset_data8 and names for the other seeded slots in reset_data11 to 13, each text ending
		// in a space.
		ResetTest.resetCounts[0] = 5;
		ResetTest.resetCounts[8] = 4;
		ResetTest.resetCounts[10] = 7;
		ResetTest.resetCounts[11] = 3;
		Activity screen = Phone.open(Phone.tap(menu, "Power On Count"));
		assertEquals("Power On Count:5", text(screen, R.id.PowerOnCnt));
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("4 ", text(info, R.id.reset_data8));
		assertEquals("KPD_PWRON ", text(info, R.id.reset_data11));
		assertEquals("CABLE_IN ", text(info, R.id.reset_data12));
		assertEquals("HW_RESET ", text(info, R.id.reset_data13));
	}

	@Test
	public void powerOnCountResetClearsTheCounts() throws Exception {
		ResetTest.resetCounts[0] = 5;
		ResetTest.resetCounts[10] = 7;
		// The same count has a second screen under SDCard & USIM, with different spacing and a
		// reset button that zeroes every slot.
		Activity list = Phone.open(Phone.tap(menu, "SDCard & USIM"));
		Activity screen = Phone.open(Phone.tap(list, "Power On Count"));
		assertEquals("Power On Count : 5", text(screen, R.id.text_cnt));
		screen.findViewById(R.id.btn_reset).performClick();
		assertEquals("Power On Count : 0", text(screen, R.id.text_cnt));
		assertEquals(Arrays.toString(new int[13]), Arrays.toString(ResetTest.resetCounts));
	}

	@Test
	public void optionPowerOnOffToggles() throws Exception {
		ToggleButton toggle = Phone.open(Phone.tap(menu, "Option Power OnOff Test")).findViewById(R.id.toggle);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(toggle.isChecked());
	}

	@Test
	public void systemStatusInfoListsTheSoftwareResetCounts() throws Exception {
		// Key 10 lands in table row 1, labelled Kernel, and key 81 lands in row 11.
		ResetTest.swResetCounts.put(10, 4);
		ResetTest.swResetCounts.put(81, 2);
		TableLayout table = debugInfo("System Status Info").findViewById(R.id.reset_table);
		assertEquals("  1.Kernel", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText());
		assertEquals("4", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(1)).getText());
		assertEquals("2", ((TextView) ((TableRow) table.getChildAt(11)).getChildAt(1)).getText());
	}

	/**
	 * Taps a save row, then polls up to 1000 times at 10 ms, about ten seconds, while a
	 * ProgressDialog is the latest dialog. Idling each time lets the background result reach the
	 * main looper. The message is read from the dialog that follows.
	 */
	private String saveLog(String row) throws Exception {
		Activity list = Phone.open(Phone.tap(menu, "Software Debug Info"));
		Phone.tap(list, row);
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog; i++) {
			Thread.sleep(10);
			idle();
		}
		return text(ShadowDialog.getLatestDialog(), R.id.SWResetSaveLog);
	}

	@Test
	public void moveLogMovesTheLogFiles() throws Exception {
		// With three log files the first move succeeds and logs a SaveErrLog call. The second move
		// then reports no log file, so the move is expected to use the files up.
		ResetTest.logFiles = 3;
		PhoneLog.take();
		assertEquals(" Success!", saveLog("Move Log"));
		assertTrue(PhoneLog.take().contains("SaveErrLog(0x20002003, 1)"));
		assertEquals("  fail: no log file", saveLog("Move Log"));
	}

	@Test
	public void moveLogWithoutLogFilesSaysSo() throws Exception {
		// With no files the first move already fails.
		ResetTest.logFiles = 0;
		assertEquals("  fail: no log file", saveLog("Move Log"));
	}

	@Test
	public void dumpModeButtonsSwitchTheModes() throws Exception {
		// Each button flips its mode on, and ramDump and usbDump go from 0 to 1.
		Activity screen = debugInfo("RAM dump enable");
		assertEquals("LOG DUMP MODE", text(screen, R.id.id_ramdump_btn_onoff));
		screen.findViewById(R.id.id_ramdump_btn_onoff).performClick();
		assertEquals("RAM/LOG DUMP MODE", text(screen, R.id.id_ramdump_btn_onoff));
		screen.findViewById(R.id.id_usbdump_btn_onoff).performClick();
		assertEquals("USB DUMP MODE", text(screen, R.id.id_usbdump_btn_onoff));
		assertEquals(1, ResetTest.ramDump);
		assertEquals(1, ResetTest.usbDump);
	}

	@Test
	public void dumpModeAsksForTheRebootAndCancelRestores() throws Exception {
		Activity screen = debugInfo("RAM dump enable");
		screen.findViewById(R.id.id_ramdump_btn_onoff).performClick();
		// Leaving after a change asks for a reboot. The negative button restores ramDump to 0 and
		// still closes the screen.
		Phone.key(screen, KeyEvent.KEYCODE_BACK);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saved SD Card dump mode.\nYou must reboot your phone.", shadowOf(prompt).getMessage());
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(0, ResetTest.ramDump);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dumpModeRebootsOnRequest() throws Exception {
		Activity screen = debugInfo("RAM dump enable");
		screen.findViewById(R.id.id_usbdump_btn_onoff).performClick();
		Phone.key(screen, KeyEvent.KEYCODE_BACK);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		PowerManager power = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
		// The positive button reboots once, which ShadowPowerManager counts.
		assertEquals(1, shadowOf(power).getTimesRebooted());
	}

	@Test
	public void ssrButtonsSwitchTheModes() throws Exception {
		// Key 20 set to 1 shows notification enabled, and the absent key 2 shows dump disabled.
		// The clicks set key 2 to 1 and key 20 to 0.
		ResetTest.ssrStates.put(20, 1);
		Activity screen = debugInfo("SSR Set Mode");
		assertEquals("SSR Dump Disabled", text(screen, R.id.btn_ssrdump_enable_modem));
		assertEquals("SSR Notification Enabled", text(screen, R.id.btn_ssr_notification));
		screen.findViewById(R.id.btn_ssrdump_enable_modem).performClick();
		screen.findViewById(R.id.btn_ssr_notification).performClick();
		assertEquals("SSR Dump Enabled", text(screen, R.id.btn_ssrdump_enable_modem));
		assertEquals("SSR Notification Disabled", text(screen, R.id.btn_ssr_notification));
		assertEquals(Integer.valueOf(1), ResetTest.ssrStates.get(2));
		assertEquals(Integer.valueOf(0), ResetTest.ssrStates.get(20));
	}

	@Test
	public void userDumpCyclesTheModes() throws Exception {
		Activity screen = debugInfo("User Dump");
		assertEquals("DISABLE", text(screen, R.id.id_userdump_btn_onoff));
		// Clicks step the mode from 22 to 23, shown as CORE DUMP, then to 25, shown as USER
		// RAMDUMP. The second step also turns RAM and USB dump on.
		screen.findViewById(R.id.id_userdump_btn_onoff).performClick();
		assertEquals("CORE DUMP", text(screen, R.id.id_userdump_btn_onoff));
		assertEquals(23, ResetTest.userDumpMode);
		assertEquals(0, ResetTest.ramDump);
		screen.findViewById(R.id.id_userdump_btn_onoff).performClick();
		assertEquals("USER RAMDUMP", text(screen, R.id.id_userdump_btn_onoff));
		assertEquals(25, ResetTest.userDumpMode);
		assertEquals(1, ResetTest.ramDump);
		assertEquals(1, ResetTest.usbDump);
	}
}
