/*
 * Exercises the function test lists opened from the 4648 and 4649 menus. Each test dials, taps a
 * row with Phone.tapForResult to get the started intent and request code, opens that intent, and
 * then acts as the child screens by feeding results back with receiveResult. Row state is read
 * through the list adapter: rowOf finds a row by its "title" entry and rowColour renders it to
 * read the text colour. The assertions treat white as untested, yellow as waiting, red as failed
 * and blue as passed. Hardware effects are checked through PhoneLog.take(), called both to drain
 * and to read the logged calls, and through Robolectric shadows for media, vibrator and
 * broadcasts.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.framework.PhoneLog;
import com.almero.host.ShadowUEventObserver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FunctionListsTest {
	/**
	 * The package prefix for every child screen's class name.
	 */
	private static final String APPS = "com.almero.app.test_menu.apps.";

	@Test
	public void functionRunsItsStartUpChainThenShowsItsList() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4648"));
		IntentForResult function = Phone.tapForResult(main, "Function");
		// Function is started with request code 10, the code main uses to route its result back.
		assertEquals(10, function.requestCode);
		ListActivity list = Phone.open(function.intent);
		// A start dialog shows first and is dismissed once 500 ms of looper time has passed.
		assertEquals("Start Function Auto Test", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The chain runs in a fixed order: line picker (code 5), WiFi test (0) given the picked
		// SSIDs, SDCard (1), then Bluetooth (2). next() fails if any step starts out of order.
		IntentForResult step = next(list, "Wifi4648_FunctionTestSubMenu", 5);
		assertEquals(10, step.intent.getIntArrayExtra("nSelIndex").length);
		String[] line = { "F_1Line_2.4G", "F_1Line_5G" };
		// The picker's apssid array must reach the WiFi test unchanged.
		shadowOf(list).receiveResult(step.intent, Activity.RESULT_OK, new Intent().putExtra("apssid", line));
		step = next(list, "Wifi4648Test", 0);
		assertArrayEquals(line, step.intent.getStringArrayExtra("apssid"));
		shadowOf(list).receiveResult(step.intent, Activity.RESULT_OK,
				new Intent().putExtra("AP2GHz", 1).putExtra("AP5GHz", 1));
		shadowOf(list).receiveResult(next(list, "SDCardTest", 1).intent, Activity.RESULT_OK, new Intent());
		// When every step passes no results dialog appears, so the shown-dialog count must not
		// grow.
		int dialogs = ShadowDialog.getShownDialogs().size();
		shadowOf(list).receiveResult(next(list, "Bluetooth4648Test", 2).intent, Activity.RESULT_OK, new Intent());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// After the chain the list shows its 11 rows and stays open.
		assertEquals(11, list.getListAdapter().getCount());
		assertFalse(list.isFinishing());
	}

	@Test
	public void aFailedStartUpStepShowsTheResultsAndACancelledLinePickerClosesFunction() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4648"));
		ListActivity list = Phone.open(Phone.tapForResult(main, "Function").intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shadowOf(list).receiveResult(next(list, "Wifi4648_FunctionTestSubMenu", 5).intent, Activity.RESULT_OK,
				new Intent().putExtra("apssid", new String[] { "ALL", "ALL" }));
		shadowOf(list).receiveResult(next(list, "Wifi4648Test", 0).intent, Activity.RESULT_OK,
				new Intent().putExtra("AP2GHz", 1).putExtra("AP5GHz", 1));
		// A cancelled SDCard step is recorded as a failure, and the results dialog shows it once
		// the chain ends.
		shadowOf(list).receiveResult(next(list, "SDCardTest", 1).intent, Activity.RESULT_CANCELED, new Intent());
		shadowOf(list).receiveResult(next(list, "Bluetooth4648Test", 2).intent, Activity.RESULT_OK, new Intent());
		AlertDialog results = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Function Auto Test Result", shadowOf(results).getTitle());
		assertTrue(shadowOf(results).getMessage().toString().contains("SDCard Result : Fail!"));
		// The negative button on the results dialog closes Function.
		results.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());

		// In the second run the picker is cancelled, which closes Function with RESULT_CANCELED
		// whatever extras come with it.
		list = Phone.open(Phone.tapForResult(main, "Function").intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shadowOf(list).receiveResult(next(list, "Wifi4648_FunctionTestSubMenu", 5).intent, Activity.RESULT_CANCELED,
				new Intent().putExtra("apssid", new String[] { "NULL", "NULL" }));
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void functionRunsEachRowAndHandsTheMarksBack() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4648"));
		IntentForResult function = Phone.tapForResult(main, "Function");
		ListActivity list = Phone.open(function.intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Takes the line picker started by the chain off the queue without answering it, so later
		// taps are checked on their own.
		shadowOf(list).getNextStartedActivityForResult();
		// players() must be called before the tap so the listener captures the player the Speaker
		// row creates.
		List<MediaPlayer> players = players();
		Phone.tapForResult(list, "Speaker");
		assertTrue(players.get(players.size() - 1).isPlaying());
		// Vibration toggles: the first tap starts the vibrator and the second stops it.
		Phone.tapForResult(list, "Vibration");
		assertTrue(shadowOf(list.getSystemService(Vibrator.class)).isVibrating());
		Phone.tapForResult(list, "Vibration");
		assertFalse(shadowOf(list.getSystemService(Vibrator.class)).isVibrating());
		for (int tap = 0; tap < 4; tap++) {
			Phone.tapForResult(list, "LED"); // the list keeps its LED step count static: a 4-step model's may stay
		}
		String[][] rows = { { "Main LCD", "LcdTest" }, { "Key Test", "function.Func_KeyTest_Without_Querty" },
				{ "Touch Test", "function.Func_TouchPointActTest" }, { "Voice", "function.Func_SoundTest" },
				{ "Earphone Test", "function.Func_EarphoneTest" }, { "Nfc Test", "NfcControl4648Test" },
				{ "Charging", "ChargerMonitorTest" } };
		for (String[] row : rows) {
			assertEquals(APPS + row[1], Phone.tapForResult(list, row[0]).intent.getComponent().getClassName());
		}
		// Nfc is tapped again to get a fresh request, code 6. The row goes yellow while it waits
		// and red when the result is cancelled.
		IntentForResult nfc = Phone.tapForResult(list, "Nfc Test");
		assertEquals(6, nfc.requestCode);
		assertEquals(Color.YELLOW, rowColour(list, rowOf(list, "Nfc Test")));
		shadowOf(list).receiveResult(nfc.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Color.RED, rowColour(list, rowOf(list, "Nfc Test")));
		// Hall IC starts no screen, so tapForResult gives null. The row stays white until a
		// LID_STATE broadcast turns it blue.
		assertNull(Phone.tapForResult(list, "Hall IC"));
		assertEquals(Color.WHITE, rowColour(list, rowOf(list, "Hall IC")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LID_STATE"));
		assertEquals(Color.BLUE, rowColour(list, rowOf(list, "Hall IC")));
		// Passed rows log nand writes with their own index, for example 17 after Speaker and 59
		// after Hall IC; containsAll ignores order and other calls.
		assertTrue(PhoneLog.take().containsAll(List.of("Access_nand_int_value(0x10007001, 17, 1)",
				"Access_nand_int_value(0x10007001, 18, 1)", "Access_nand_int_value(0x10007001, 21, 1)",
				"Access_nand_int_value(0x10007001, 59, 1)")));
		// Back hands the marks to the caller: nSelNum 11 and nTestComplete 1. Feeding them to main
		// turns the Function row blue.
		Phone.key(list, KeyEvent.KEYCODE_BACK);
		Intent marks = shadowOf(list).getResultIntent();
		assertEquals(11, marks.getIntExtra("nSelNum", 0));
		assertEquals(1, marks.getIntExtra("nTestComplete", 0));
		shadowOf(main).receiveResult(function.intent, Activity.RESULT_OK, marks);
		assertEquals(Color.BLUE, rowColour(main, rowOf(main, "Function")));
	}

	/**
	 * Idles so a queued start runs, then pops the next activity started for result and checks its
	 * class and request code. An empty queue or a wrong order fails the test.
	 */
	private static IntentForResult next(Activity list, String screen, int requestCode) {
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(APPS + screen, started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return started;
	}

	@Test
	public void function1RunsEachRowAndHandsTheMarksBack() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4649"));
		IntentForResult function1 = Phone.tapForResult(main, "Function1");
		// Function1 uses request code 30, and its Speaker plays on the ring stream.
		assertEquals(30, function1.requestCode);
		ListActivity list = Phone.open(function1.intent);
		List<MediaPlayer> players = players();
		Phone.tapForResult(list, "Speaker");
		assertTrue(players.get(players.size() - 1).isPlaying());
		assertEquals(AudioManager.STREAM_RING, shadowOf(players.get(players.size() - 1)).getTheAudioStreamType());
		Phone.tapForResult(list, "Vibration");
		assertTrue(shadowOf(list.getSystemService(Vibrator.class)).isVibrating());
		for (int tap = 0; tap < 4; tap++) {
			Phone.tapForResult(list, "LED"); // the list keeps its LED step count static: a 4-step model's may stay
		}
		assertEquals(APPS + "LcdTest", Phone.tapForResult(list, "Main LCD").intent.getComponent().getClassName());
		IntentForResult keys = Phone.tapForResult(list, "Key Test");
		assertEquals(APPS + "function.Func_KeyTest_Without_Querty", keys.intent.getComponent().getClassName());
		// Key Test is started with code 3 and pos 4, its own row index; the result passes pos back
		// so the list knows which row to mark.
		assertEquals(3, keys.requestCode);
		assertEquals(4, keys.intent.getIntExtra("pos", -1));
		assertEquals(APPS + "function.Func_SoundTest", Phone.tapForResult(list, "Voice").intent.getComponent().getClassName());
		assertEquals(APPS + "function.Func_EarphoneTest",
				Phone.tapForResult(list, "Earphone Test").intent.getComponent().getClassName());
		assertEquals(APPS + "NfcControl4648Test", Phone.tapForResult(list, "Nfc Test").intent.getComponent().getClassName());
		assertNull(Phone.tapForResult(list, "Hall IC"));
		// Hall IC is row 7 here and stays white until the lid broadcast.
		assertEquals(Color.WHITE, rowColour(list, 7));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LID_STATE"));
		// After the broadcast every one of the 9 rows reads blue.
		for (int row = 0; row < 9; row++) {
			assertEquals("row " + row, Color.BLUE, rowColour(list, row));
		}
		assertTrue(PhoneLog.take().containsAll(List.of("Access_nand_int_value(0x10007001, 17, 1)",
				"Access_nand_int_value(0x10007001, 18, 1)", "Access_nand_int_value(0x10007001, 21, 1)",
				"Access_nand_int_value(0x10007001, 59, 1)")));
		Phone.key(list, KeyEvent.KEYCODE_BACK);
		Intent marks = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The marks array has 10 slots: 1 for each of the 9 passed rows, and the tenth slot left
		// at 0.
		assertArrayEquals(new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0 }, marks.getIntArrayExtra("nSelIndex"));
		assertEquals(1, marks.getIntExtra("nTestComplete", 0));
		shadowOf(main).receiveResult(function1.intent, Activity.RESULT_OK, marks);
		assertEquals(Color.BLUE, rowColour(main, rowOf(main, "Function1")));
	}

	@Test
	public void function1PassesNoSpeakerThatCannotPlayAndPutsTheRingVolumeBack() throws Exception {
		// On this model the Speaker cannot play, so no pass is logged for index 17.
		Phone.model("ef46l");
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
		// Non-default ring and music volumes are set first so the test can tell whether the list
		// puts them back.
		audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ActivityController<ListActivity> list = Phone.start(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function1").intent);
		// Drains the calls logged while opening, so only the Speaker tap's calls are checked.
		PhoneLog.take();
		Phone.tapForResult(list.get(), "Speaker");
		assertFalse(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 17, 1)"));
		// Running the full teardown is what must restore the ring volume 2 and music volume 5 set
		// above.
		list.pause().stop().destroy();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theEf63HallIcRowNeedsTheLidAndTheCoverUevent() throws Exception {
		// On this model, opening Function1 switches a GPIO and broadcasts the flip-close exception
		// with mode TRUE.
		Phone.model("ef63s");
		ListActivity main = Phone.open(Phone.dial("4649"));
		PhoneLog.take();
		ListActivity list = Phone.open(Phone.tapForResult(main, "Function1").intent);
		assertTrue(PhoneLog.take().containsAll(List.of("Sky_ctrl_gpio_switch(0, 10)", "Sky_ctrl_gpio_switch(10)")));
		assertEquals("TRUE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.almero.intent.action.ACTION_EXCEPT_FLIP_CLOSE".equals(i.getAction()))
				.findFirst().get().getStringExtra("mode"));
		// The Hall IC title carries two flags, lid then cover, and both start at 0.
		int hall = rowOf(list, "Hall IC(0, 0)");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LID_STATE"));
		// The lid alone gives (1, 0) and leaves the row white.
		assertEquals("Hall IC(1, 0)", row(list, hall).getText().toString());
		assertEquals(Color.WHITE, row(list, hall).getCurrentTextColor());
		// The cover uevent sets the second flag; only with both at 1 does the row turn blue and
		// log index 59.
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/switch/sub_smart_cover1_detection", "SWITCH_STATE=ON");
		assertEquals("Hall IC(1, 1)", row(list, hall).getText().toString());
		assertEquals(Color.BLUE, row(list, hall).getCurrentTextColor());
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 59, 1)"));
	}

	@Test
	public void aFailedKeyTestUnchecksItsRowUntilOnePasses() throws Exception {
		ListActivity list = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function1").intent);
		// Cancel, pass, then cancel again. A failed key test unchecks row 4, but once it has
		// passed a later failure leaves it blue.
		int[] results = { Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_CANCELED };
		int[] colours = { Color.WHITE, Color.BLUE, Color.BLUE };
		for (int i = 0; i < results.length; i++) {
			IntentForResult keys = Phone.tapForResult(list, "Key Test");
			shadowOf(list).receiveResult(keys.intent, results[i], new Intent().putExtra("pos", 4));
			assertEquals(colours[i], rowColour(list, 4));
		}
	}

	@Test
	public void theLedRowPassesAfterEveryStepOnFourStepModels() throws Exception {
		// This model's LED row takes four steps, so the row is row 3 and turns blue only on the
		// fourth tap.
		Phone.model("ef59s");
		ListActivity list = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function1").intent);
		PhoneLog.take();
		for (int tap = 1; tap <= 4; tap++) {
			Phone.tapForResult(list, "LED");
			assertEquals("tap " + tap, tap < 4 ? Color.WHITE : Color.BLUE, rowColour(list, 3));
		}
		List<String> calls = PhoneLog.take();
		// The step calls 201 to 203 are logged, plus the nand write with index 21 on the pass.
		assertTrue(calls.containsAll(List.of("Sky_Ctrl_Led(201)", "Sky_Ctrl_Led(202)", "Sky_Ctrl_Led(203)")));
		assertTrue(calls.contains("Access_nand_int_value(0x10007001, 21, 1)"));
	}

	@Test
	public void function2MarksEachOpenedRowAndHandsTheMarksBack() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4649"));
		IntentForResult function2 = Phone.tapForResult(main, "Function2");
		// Function2 uses request code 40. Each row turns blue as soon as it is opened, with no
		// result needed.
		assertEquals(40, function2.requestCode);
		ListActivity list = Phone.open(function2.intent);
		String[][] rows = { { "Sensor", "SensorTest4648Auto" }, { "Charging Test", "ChargerMonitorTest" },
				{ "TouchDrawing", "function.Func_TouchPointActTest" }, { "SDCard", "SDCardTest" },
				{ "Bluetooth", "Bluetooth4648Test" }, { "WiFi", "Wifi4649_FunctionTestSubMenu" } };
		for (String[] row : rows) {
			Intent started = Phone.tapForResult(list, row[0]).intent;
			assertEquals(APPS + row[1], started.getComponent().getClassName());
			assertEquals(Color.BLUE, rowColour(list, rowOf(list, row[0])));
			// SDCard passes LoopBack 0 and WiFi passes a 10-entry nSelIndex, the same sizes the
			// other lists use.
			if (row[0].equals("SDCard")) {
				assertEquals(0, started.getIntExtra("LoopBack", -1));
			} else if (row[0].equals("WiFi")) {
				assertEquals(10, started.getIntArrayExtra("nSelIndex").length);
			}
		}
		Phone.key(list, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("nTestComplete", 0));
		shadowOf(main).receiveResult(function2.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals(Color.BLUE, rowColour(main, rowOf(main, "Function2")));
	}

	@Test
	public void theEf63ChargingRowWaitsForTheChargerResult() throws Exception {
		Phone.model("ef63s");
		ListActivity list = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("4649")), "Function2").intent);
		int charging = rowOf(list, "Charging Test");
		IntentForResult charger = Phone.tapForResult(list, "Charging Test");
		// On this model Charging starts ChargerMonitorTest_2 with code 7. The row is yellow while
		// waiting and red on cancel.
		assertEquals(7, charger.requestCode);
		assertEquals(APPS + "ChargerMonitorTest_2", charger.intent.getComponent().getClassName());
		assertEquals(Color.YELLOW, rowColour(list, charging));
		shadowOf(list).receiveResult(charger.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Color.RED, rowColour(list, charging));
		// Connecting power restarts the charger screen with the same code. A passing result turns
		// the row blue and shows the PASS toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		charger = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(7, charger.requestCode);
		shadowOf(list).receiveResult(charger.intent, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, rowColour(list, charging));
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.charger_textToShow);
		assertEquals("Charger Test PASS", toast.getText().toString());
	}

	/** The players that the app creates from now on, registered to play the phone's test sound. */
	static List<MediaPlayer> players() {
		// Registers the test sound's path with a 10000 ms duration and no preparation delay, so
		// players created for it can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/system/media/test/MP3_test_Forest.ogg"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The create listener fills the returned list; a later call replaces the listener, so only
		// the latest list keeps growing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		return players;
	}

	static int rowOf(ListActivity list, String title) {
		// Linear search over the adapter's map items by their "title" entry; the first match wins.
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			if (title.equals(((java.util.Map<?, ?>) list.getListAdapter().getItem(i)).get("title"))) {
				return i;
			}
		}
		// A missing or misspelled title fails the test here instead of returning a bad index.
		throw new AssertionError("no row " + title);
	}

	static TextView row(ListActivity list, int position) {
		// Idles first so posted broadcast and result handling reaches the adapter, then builds a
		// fresh view with no view to reuse.
		shadowOf(Looper.getMainLooper()).idle();
		return (TextView) list.getListAdapter().getView(position, null, list.getListView());
	}

	/**
	 * The text colour is the row's state as this file's tests read it.
	 */
	static int rowColour(ListActivity list, int position) {
		return row(list, position).getCurrentTextColor();
	}
}
