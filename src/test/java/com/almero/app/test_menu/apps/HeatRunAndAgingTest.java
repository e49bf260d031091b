/*
 * Runs the heat run and aging sequencers end to end under Robolectric. A sequencer screen starts
 * each checked test for a result. The open helper takes that start off the shadow, builds the
 * named test activity from its intent and keeps it in step, and finish lets the looper run, checks
 * that the test closed itself and feeds its result back before destroying it. The tests check what
 * each step did through shadows, the PhoneLog call log, the runner's text, stored aging results
 * and flags, and the reboot asked for when the menus are left with back.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.PhoneLog;
import com.almero.host.ShadowPowerService;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HeatRunAndAgingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The test activity opened by open, shared with finish and the assertions; each call to open
	 * replaces it.
	 */
	private ActivityController<? extends Activity> step;
	/**
	 * The main menu opened by heatRun, kept so a test can press back on it at the end.
	 */
	private ListActivity menu;

	/**
	 * Advances the main looper's clock by ms and runs every task due in that span, so delayed
	 * starts and timers fire without real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the test that the sequencer started for its result (after its delay, if any). */
	@SuppressWarnings("unchecked")
	private Activity open(Activity runner, String name) throws Exception {
		// One second covers the sequencer's delay before it starts the next test; if nothing was
		// started, start is null and the class check throws.
		idle(1000);
		IntentForResult start = shadowOf(runner).getNextStartedActivityForResult();
		// The regex strips everything up to the last dot, so "a.b.heatrun_VibTest" compares as
		// "heatrun_VibTest".
		assertEquals(name, start.intent.getComponent().getClassName().replaceAll(".*\\.", ""));
		assertEquals("heatrun", start.intent.getStringExtra("WhoStartedThisAtivity"));
		// setup runs create, start and resume, so the test runs with the very intent the sequencer
		// sent.
		step = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(start.intent.getComponent()
				.getClassName()), start.intent).setup();
		return step.get();
	}

	/** Lets the open test run for ms, then hands its result back to the sequencer. */
	private void finish(Activity runner, long ms) {
		// ms is the time the step gets to end by itself; a step that is still running fails the
		// isFinishing check.
		idle(ms);
		assertTrue(step.get().isFinishing());
		// Hands the step's result code and data to the sequencer's onActivityResult, after which
		// the next step is expected to start.
		shadowOf(runner).receiveResult(step.get().getIntent(), shadowOf(step.get()).getResultCode(),
				shadowOf(step.get()).getResultIntent());
		// The step is destroyed so it does not stay alive beside the next one.
		step.pause().stop().destroy();
	}

	private void run(Activity runner, String name, long ms) throws Exception {
		open(runner, name);
		finish(runner, ms);
	}

	/**
	 * Searches depth first from view and returns the first TextView in tree order whose text
	 * equals text exactly, or null; buttons and check boxes match too, since they extend TextView.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity activity, String... texts) {
		for (String text : texts) {
			// A label that no view shows makes find return null, and the click then throws
			// NullPointerException.
			find(activity.getWindow().getDecorView(), text).performClick();
		}
	}

	private static String shown(Activity activity) {
		// Reads the first child of the content view as a TextView, which holds the runner's log of
		// finished steps; any other first child throws ClassCastException.
		return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString();
	}

	private int reboots() {
		return shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getTimesRebooted();
	}

	/** Opens Heat Run Test from the main menu, ticks the given boxes and starts the run. */
	private Activity heatRun(String... boxes) throws Exception {
		menu = Phone.open(Phone.dial("8378522"));
		Activity heat = Phone.open(Phone.tap(menu, "Heat Run Test"));
		// Each call removes one queued start, so the empty loop drains the queue.
		while (shadowOf(menu).getNextStartedActivityForResult() != null) {
			// the dialer's and the menu's own starts
		}
		click(heat, boxes);
		click(heat, "START");
		return heat;
	}

	@Test
	public void heatRunRunsTheCheckedTestsInTurnAndLoopsUntilAKeyCancelsThenTheMenuReboots() throws Exception {
		Activity heat = heatRun("All", "Fingerscan Aging");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring and system volumes are set to known values so the stereo speaker step can be seen
		// raising ring to its maximum and then restoring both.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
		// Clears the call log so the later take holds only the calls made during this run.
		PhoneLog.take();

		// The order of run calls is the order in which the sequencer must start the steps, and
		// each ms is the time a step gets before finish requires it to have closed.
		run(heat, "LcdTest", 10000);
		run(heat, "heatrun_CameraFlash_QE", 3000);
		assertFalse("the vibration test shows while it plays", open(heat, "heatrun_VibTest").isFinishing());
		finish(heat, 9000);
		ShadowVibrator vibrator = Shadow.extract(app.getSystemService(Vibrator.class));
		// The pattern alternates off and on times, starting with a zero delay: 3000, 2000 and 1000
		// ms of vibration with 1000 ms gaps, 8000 ms in all, inside the 9000 ms the step gets.
		assertArrayEquals(new long[] { 0, 3000, 1000, 2000, 1000, 1000 }, vibrator.getPattern());
		run(heat, "heatrun_RearCamera_QE", 8000);
		run(heat, "heatrun_FM_OnBell", 28000);
		// Nine tones have been played by the time the FM bell step ends; only the type of the last
		// one is checked.
		assertEquals(9, ShadowToneGenerator.getPlayedTones().size());
		assertEquals(113, ShadowToneGenerator.getPlayedTones().get(8).type());
		open(heat, "heatrun_SteroSpkTest");
		// While the speaker step is open the ring stream is at its maximum; once it finishes, both
		// streams are back at 3 and 5.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		finish(heat, 11000);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
		run(heat, "heatrun_LEDColorTest", 0);
		open(heat, "heatrun_BluetoothTest");
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		assertTrue(bluetooth.isEnabled());
		// The step starts with the adapter on; the test feeds ON and then OFF state broadcasts a
		// second apart and expects the adapter off afterwards.
		for (int state : new int[] { BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF }) {
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
			idle(1000);
		}
		assertFalse(bluetooth.isEnabled());
		finish(heat, 0);
		// 215 s and 63 s are the longest waits in the run, given to the WIFI and RF steps.
		run(heat, "heatrun_WIFITest", 215000);
		run(heat, "heatrun_RFTest", 63000);
		// The log is checked only for membership, so the order of calls is not tested, except for
		// the cal state pair below.
		List<String> calls = PhoneLog.take();
		assertTrue(calls.contains("IPowerManager.setTemporaryScreenBrightnessSettingOverride(255)"));
		assertTrue(calls.contains("Camera flash-mode torch"));
		assertTrue(calls.contains("Camera.takePicture()"));
		assertTrue(calls.contains("IPowerManager.setAttentionLight(true, 0xff0c0000)"));
		// The attention light was turned on during the LED step but must be off again by now.
		assertFalse(ShadowPowerService.attentionLight);
		assertTrue(calls.contains("turnOnTx(7, 17, 28)"));
		assertTrue(calls.contains("setBand_MDM(9, 2)"));
		// The last setCalState_MDM(0) comes after the last setCalState_MDM(1), so the RF step
		// leaves the cal state lowered.
		assertTrue(calls.lastIndexOf("setCalState_MDM(0)") > calls.lastIndexOf("setCalState_MDM(1)"));
		// Each finished step adds one line after the camera count line, and the text starts with a
		// newline.
		assertEquals("\nCamera Count : 1\nLCD Test!!\nCameraFlashTest!!\nVibTest!!\nFM_OnBell Test!!\nSteroSpkTest!!"
				+ "\nLEDColorTest!!\nBluetoothTest!!\nWIFITest Test!!\nRFTest!!", shown(heat));

		// After the last checked step the run loops: the LCD test starts again, now with a
		// LoopBack extra of 2.
		Activity lcd = open(heat, "LcdTest");
		assertEquals(2, lcd.getIntent().getIntExtra("LoopBack", 0));
		// Back inside the step cancels it; the runner logs the cancel and, even after 2 s more,
		// starts no further step.
		Phone.key(lcd, KeyEvent.KEYCODE_BACK);
		finish(heat, 0);
		assertTrue(shown(heat).contains("LCDColorTest Cancel!!"));
		idle(2000);
		assertNull(shadowOf(heat).getNextStartedActivityForResult());
		// Back in the runner ends it with RESULT_CANCELED and a data URI that carries the cancel
		// text.
		Phone.key(heat, KeyEvent.KEYCODE_BACK);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(heat).getResultCode());
		assertEquals("content://Test Cancel!!", shadowOf(heat).getResultIntent().getDataString());

		// Leaving the main menu shows the reboot dialog, and 3 s later the phone reboots exactly
		// once.
		Phone.key(menu, KeyEvent.KEYCODE_BACK);
		assertEquals("Phone Rebooting...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		idle(3000);
		assertEquals(1, reboots());
	}

	@Test
	public void bluetoothStepRestartsAnAdapterThatIsOnAndACancelOnTimeoutStopsTheRun() throws Exception {
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// The adapter is on before the run, so the step has to turn it off and then on again.
		bluetooth.enable();
		Activity heat = heatRun("Bluetooth");
		Activity test = open(heat, "heatrun_BluetoothTest");
		assertFalse(bluetooth.isEnabled());
		assertTrue(text(test, R.id.TextView01).endsWith("Now restarting... (off->on)\n\n"));
		// The step enables the adapter again only after the OFF broadcast arrives.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		idle(1000);
		assertTrue(bluetooth.isEnabled());
		// No further broadcast comes in the next 15 s, so the step ends with RESULT_CANCELED; the
		// runner then starts nothing more and logs no line after the Bluetooth one.
		finish(heat, 15000);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
		idle(2000);
		assertNull(shadowOf(heat).getNextStartedActivityForResult());
		assertTrue(shown(heat).endsWith("\nBluetoothTest!!"));
	}

	/** Opens Aging from the 4648 Option menu, enters a loop count and starts the aging run. */
	private Activity[] aging(String count, String... tests) throws Exception {
		ListActivity main = Phone.open(Phone.dial("4648"));
		ListActivity option = Phone.open(Phone.tap(main, "Option"));
		Activity aging = Phone.open(Phone.tap(option, "Aging Test"));
		((TextView) aging.findViewById(R.id.editText1)).setText(count);
		// The entered count reaches the runner as the TestLoopCount extra.
		click(aging, "Go Heatrun Test");
		Intent start = shadowOf(aging).getNextStartedActivity();
		assertEquals(Integer.parseInt(count), start.getIntExtra("TestLoopCount", 0));
		Activity runner = Phone.open(start);
		click(runner, tests);
		click(runner, "START");
		// Both screens are returned because done has to hand the runner's result back to the aging
		// screen.
		return new Activity[] { aging, runner };
	}

	/**
	 * Requires the runner to have closed itself, then delivers its result to the aging screen,
	 * which shows the outcome of the run.
	 */
	private static void done(Activity aging, Activity runner) {
		assertTrue(runner.isFinishing());
		shadowOf(aging).receiveResult(runner.getIntent(), shadowOf(runner).getResultCode(),
				shadowOf(runner).getResultIntent());
	}

	@Test
	public void agingRunsTheCheckedTestsTheEnteredNumberOfTimesAndShowsTheStoredPass() throws Exception {
		Activity[] screens = aging("2", "Vibrator", "Stero Speaker");
		// Each loop starts with a "Test Loop Number" line and repeats both checked steps in the
		// same order.
		for (int loop = 1; loop <= 2; loop++) {
			assertTrue(shown(screens[1]).startsWith("Test Loop Number : " + loop));
			run(screens[1], "heatrun_VibTest", 9000);
			run(screens[1], "heatrun_SteroSpkTest", 11000);
		}
		done(screens[0], screens[1]);
		AgingPreference pref = new AgingPreference(app);
		// The stored last test name is the short step name, not the check box label.
		assertEquals("SteroSpk", pref.getValue("LAST_TEST_NAME", "-"));
		TextView result = screens[0].findViewById(R.id.text2);
		assertEquals("PASS!", result.getText().toString());
		assertEquals(Color.BLUE, result.getCurrentTextColor());
		// text4 echoes the entered count and text6 the loops done, both 2 here; the cancelled run
		// in the last test gives 3 and 1.
		assertEquals("2", text(screens[0], R.id.text4));
		assertEquals("2", text(screens[0], R.id.text6));
		assertEquals("SteroSpk", text(screens[0], R.id.text8));
		// Phone.nand(63) reads 1 after this passing run and 0 after the cancelled run in the last
		// test.
		assertEquals(1, Phone.nand(63));

		// Back on the aging screen clears AGING_TEST_FLAG before the reboot dialog appears.
		Phone.key(screens[0], KeyEvent.KEYCODE_BACK);
		assertEquals(0, pref.getValue("AGING_TEST_FLAG", 1));
		assertEquals("Phone Rebooting...", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		idle(3000);
		assertEquals(1, reboots());
	}

	@Test
	public void backInAStepStopsTheRunAndTheStepDoesNothingOnceGone() throws Exception {
		// Pairs of check box label and step class; Camera Flash goes through the heat run menu,
		// and the others go through aging with one loop.
		String[][] steps = { { "Stero Speaker", "heatrun_SteroSpkTest" }, { "FrontCamera", "heatrun_FrontCamera_QE" },
				{ "WIFI", "heatrun_WIFITest" }, { "RF", "heatrun_RFTest" }, { "RearCamera", "heatrun_RearCamera_QE" },
				{ "Camera Flash", "heatrun_CameraFlash_QE" } };
		for (String[] test : steps) {
			Activity runner = "Camera Flash".equals(test[0]) ? heatRun(test[0]) : aging("1", test[0])[1];
			Phone.key(open(runner, test[1]), KeyEvent.KEYCODE_BACK);
			finish(runner, 0);
			assertEquals(test[1], Activity.RESULT_CANCELED, shadowOf(step.get()).getResultCode());
			PhoneLog.take();
			// 215 s is the longest step time used above, so anything the cancelled step left
			// scheduled would log within it; the empty log shows the step does nothing after back.
			idle(215000);
			assertEquals(test[1], List.of(), PhoneLog.take());
			// The runner stays open after a step is cancelled and does not close itself.
			assertFalse(runner.isFinishing());
		}
	}

	@Test
	public void agingRefusesACountThatIsNotDigitsAndACancelledRunShowsTheFail() throws Exception {
		ListActivity option = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "Option"));
		Activity aging = Phone.open(Phone.tap(option, "Aging Test"));
		((TextView) aging.findViewById(R.id.editText1)).setText("3x");
		click(aging, "Go Heatrun Test");
		assertEquals("Not Set", text(aging, R.id.editText1));
		assertNull(shadowOf(aging).getNextStartedActivity());

		Activity[] screens = aging("3", "Vibrator");
		run(screens[1], "heatrun_VibTest", 9000);
		// Back in the runner after the first of three loops cancels the run.
		Phone.key(screens[1], KeyEvent.KEYCODE_BACK);
		done(screens[0], screens[1]);
		assertEquals("FAIL!", text(screens[0], R.id.text2));
		assertEquals(Color.RED, ((TextView) screens[0].findViewById(R.id.text2)).getCurrentTextColor());
		assertEquals("3", text(screens[0], R.id.text4));
		assertEquals("1", text(screens[0], R.id.text6));
		assertEquals("Vibrator", text(screens[0], R.id.text8));
		assertEquals(0, Phone.nand(63));
	}
}
