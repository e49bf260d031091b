/*
 * Robolectric tests for the Bluetooth menus behind dial codes 1133 and 258386684, driving each
 * screen the way a user would through the shared Phone helper. Checkbox rows are checked two ways:
 * by the driver calls they leave in PhoneLog, and by the flags they store in the "BT_Log_Prefs"
 * shared preferences. The stability screen is fed Bluetooth state broadcasts by hand and counts
 * each on/off transition. The debug-logging row is tested as a start/stop pair, with the copy to
 * the second storage card checked at the end. A missing second card must lock that row.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.framework.AlmeroEnvironment;
import com.almero.framework.PhoneLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMenusTest {

	/**
	 * Opens the same preferences file the menus write, so a test can read back the checkbox state
	 * that the screen persisted.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("BT_Log_Prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Builds the ACTION_STATE_CHANGED broadcast that a real adapter sends, carrying both the
	 * previous and the new state. The tests send it themselves so that the screen's receiver sees
	 * a complete transition.
	 */
	private static Intent stateChange(int previous, int state) {
		return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state);
	}

	@Test
	public void code1133CheckBoxesDriveTheStackAndAreKept() throws Exception {
		// Phone.dial turns the code into something Phone.open can launch, and Phone.open hands
		// back the running menu activity.
		Test1133Activity menu = Phone.open(Phone.dial("1133"));
		Phone.tap(menu.getListView(), "BLE RF Test Mode");
		Phone.tap(menu.getListView(), "SSP Debug Mode");
		// A single check of the log covers both taps, because each checked row should have called
		// its driver with true.
		assertTrue(PhoneLog.take().containsAll(List.of("sky_bt_le_rf_test_mode(true)",
				"BluetoothAdapter.configSSPDebugMode(true)")));
		assertTrue(prefs().getBoolean("cb_ble_rf_test", false));
		assertTrue(prefs().getBoolean("cb_sspdebug", false));

		// A second tap unchecks the row, so the driver should now get false.
		Phone.tap(menu.getListView(), "SSP Debug Mode");
		assertTrue(PhoneLog.take().contains("BluetoothAdapter.configSSPDebugMode(false)"));
		// The default here is true, so the assertion passes only if false was actually stored, not
		// merely left unset.
		assertFalse(prefs().getBoolean("cb_sspdebug", true));
	}

	@Test
	public void stabilityCountsCyclesAndBackSavesTheResultAndEndsTheCycle() throws Exception {
		Test1133Activity menu = Phone.open(Phone.dial("1133"));
		Phone.tap(menu.getListView(), "Stability Test");
		ActivityController<BluetoothStabilityTest> screen = Phone.start(shadowOf(menu).getNextStartedActivity());
		BluetoothStabilityTest test = screen.get();
		// Advances the main looper by 1.5 s so the screen's start-up work can switch the adapter
		// on before the cycle is driven.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(adapter.isEnabled());

		// STATE_ON counts as one On cycle. The screen answers it by turning the adapter off, which
		// the next assertion checks.
		RuntimeEnvironment.getApplication().sendBroadcast(stateChange(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = test.findViewById(R.id.TextView01);
		assertTrue(text.getText().toString(), text.getText().toString().contains("On Count : 1"));
		assertFalse(adapter.isEnabled());
		// The matching STATE_OFF completes the cycle, and the Off count goes to 1.
		RuntimeEnvironment.getApplication().sendBroadcast(stateChange(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text.getText().toString().contains("Off Count : 1"));

		// Back must finish the screen, toast the save, and write the counts to
		// bt_test/bt_StabilityTest_Result.txt on external storage.
		Phone.key(test, KeyEvent.KEYCODE_BACK);
		assertTrue(test.isFinishing());
		assertEquals("Test result is saved.", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "bt_test/bt_StabilityTest_Result.txt");
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("Off Count : 1"));
		// After destroy the adapter is back on. A further STATE_ON broadcast must not turn it off
		// again, which shows the closed screen no longer reacts to state changes.
		screen.pause().stop().destroy();
		assertTrue(adapter.isEnabled());
		RuntimeEnvironment.getApplication().sendBroadcast(stateChange(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the closed test turns nothing off", adapter.isEnabled());
	}

	@Test
	public void stabilityOpensOnAPhoneWithoutBluetooth() throws Exception {
		// With no Bluetooth at all, the screen must still open and show only its heading, with no
		// counts.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Test1133Activity menu = Phone.open(Phone.dial("1133"));
		Phone.tap(menu.getListView(), "Stability Test");
		BluetoothStabilityTest test = Phone.open(shadowOf(menu).getNextStartedActivity());
		assertEquals("BT Stability Testing..\n\n", ((TextView) test.findViewById(R.id.TextView01)).getText().toString());
	}

	@Test
	public void code258386684CheckBoxesActAndAreKept() throws Exception {
		Test258386684Activity menu = Phone.open(Phone.dial("258386684"));
		// Bluedroid Log is expected to call sky_bt_toggle_log(0). HCI Snoop Log is expected to set
		// the secure setting to 1 and put the adapter into full snoop mode.
		Phone.tap(menu.getListView(), "Bluedroid Log");
		Phone.tap(menu.getListView(), "HCI Snoop Log");
		assertTrue(PhoneLog.take().contains("sky_bt_toggle_log(0)"));
		assertEquals(1, Settings.Secure.getInt(menu.getContentResolver(), "bluetooth_hci_log"));
		assertEquals(BluetoothAdapter.BT_SNOOP_LOG_MODE_FULL,
				BluetoothAdapter.getDefaultAdapter().getBluetoothHciSnoopLoggingMode());
		assertTrue(prefs().getBoolean("cb_bluez_log", false));
		assertTrue(prefs().getBoolean("cb_hci_snoop_log", false));
	}

	@Test
	public void debugLoggingStartsThenStopsAndCopiesToTheSecondCard() throws Exception {
		Test258386684Activity menu = Phone.open(Phone.dial("258386684"));
		// The first tap starts logging: the property becomes "true" and the menu closes.
		Phone.tap(menu.getListView(), "Debug Logging");
		assertTrue(menu.isFinishing());
		assertEquals("true", SystemProperties.get("bluetooth.debug.logging"));

		// The menu is reopened because the first tap finished it, and a second tap stops the
		// logging.
		menu = Phone.open(Phone.dial("258386684"));
		Phone.tap(menu.getListView(), "Debug Logging");
		// Four seconds of looper time let the delayed stop-and-copy step run before the toast and
		// the files are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("false", SystemProperties.get("bluetooth.debug.logging"));
		assertEquals("BT debug Logging finish~~\nDone File Copy~", ShadowToast.getTextOfLatestToast());
		String[] copied = new File(AlmeroEnvironment.get2ndExternalStorageDirectory(), "almero_bt").list();
		// Exactly two files are expected, one logcat and one top, named by timestamp.
		assertEquals(2, copied.length);
		for (String name : copied) {
			// Eight digits, an underscore, six digits, then _logcat.txt or _top.txt, for example
			// 20240101_120000_logcat.txt.
			assertTrue(name, name.matches("\\d{8}_\\d{6}_(logcat|top)\\.txt"));
		}
	}

	@Test
	public void withoutTheSecondCardLoggingIsLocked() throws Exception {
		// This static field stands for the second card's state for the whole process. The finally
		// block puts it back to MEDIA_MOUNTED so that later tests still see a mounted card.
		AlmeroEnvironment.secondStorageState = Environment.MEDIA_REMOVED;
		try {
			Test258386684Activity menu = Phone.open(Phone.dial("258386684"));
			assertFalse(menu.findPreference("bluetooth_debug_log_logging").isEnabled());
			assertEquals(menu.getString(R.string.bluetooth_sdcard_failure),
					menu.findPreference("bluetooth_debug_log_logging").getSummary());
		} finally {
			AlmeroEnvironment.secondStorageState = Environment.MEDIA_MOUNTED;
		}
	}
}
