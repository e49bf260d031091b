/*
 * Drives the display rows of the dialled test menu under Robolectric, plus the vibrator screen.
 * Each test reaches a screen by dialling, tapping a row title and opening the intent that tap
 * started. It then feeds the screen touches, keys or clicks and checks view state, system settings
 * or the calls recorded by PhoneLog. PhoneLog.take returns and also empties the log. Tests
 * therefore call it once before the action under test to drop older entries, and again afterwards
 * to see only the new calls. Timed steps are advanced by idling the main looper for a fixed
 * duration instead of waiting in real time.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.PhoneLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/** The 8378522 menu's display rows: SW Version, the LCD and brightness screens and the vibrator. */
@RunWith(RobolectricTestRunner.class)
public class DisplayScreensTest {

	/**
	 * Dials the code and opens the resulting menu. It then taps the row with the given title and
	 * opens the intent that tap started, returning that row's screen.
	 */
	private static Activity row(String title) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), title));
	}

	/**
	 * A down and then an up at (100, 100), both with event time 0, so the screen's handler sees
	 * one complete tap.
	 */
	private static void touch(Activity screen) {
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/**
	 * First child of the window's content frame, which is the root view the screen set as its
	 * content.
	 */
	private static View content(Activity screen) {
		return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The cast throws ClassCastException if the root's background is not a plain ColorDrawable, so
	 * this only works on screens that paint a solid colour.
	 */
	private static int colour(Activity screen) {
		return ((ColorDrawable) content(screen).getBackground()).getColor();
	}

	/**
	 * Because take empties the log, each call sees only the calls made since the previous take. A
	 * second check for the same value then fails unless the screen set it again.
	 */
	private static boolean setsBrightness(int value) {
		return PhoneLog.take().contains("IPowerManager.setTemporaryScreenBrightnessSettingOverride(" + value + ")");
	}

	@Test
	public void swVersionShowsTheVersionAndTheHiddenBuildDetails() throws Exception {
		// These four properties feed the version screen. The expected strings below are built from
		// them; for example, the baseband and hardware revision are joined by three spaces.
		ShadowSystemProperties.override("ro.product.baseband_ver", "S0835");
		ShadowSystemProperties.override("ro.product.hw_rev", "WS20");
		ShadowSystemProperties.override("ro.product.software_ver_detail", "S0835.1412");
		ShadowSystemProperties.override("ro.build.date", "Mon Dec 1 2014");
		SWVersionChecksum version = (SWVersionChecksum) row("SW Version");
		// Five volume-up presses before the SW VERSION tap must leave hexVal null, so the keys
		// alone reveal nothing.
		for (int i = 0; i < 5; i++) {
			Phone.key(version, KeyEvent.KEYCODE_VOLUME_UP);
		}
		assertEquals(null, version.hexVal);
		// The tap swaps the content for SWVersionChecksum.MyView and fills hexVal from the first
		// two properties.
		Phone.tap(version, "SW VERSION");
		assertTrue(content(version) instanceof SWVersionChecksum.MyView);
		assertEquals("S0835   WS20", version.hexVal);

		// One volume-up after the tap switches to the detail form: the version detail and the
		// build date, each with its label prefix.
		Phone.key(version, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("SW VERSION:S0835.1412", version.hexVal);
		assertEquals("Date:Mon Dec 1 2014", version.hexVal_date);
	}

	@Test
	public void lcdColorTestStepsThroughItsScreensOnEachTapAndPutsTheBrightnessBack() throws Exception {
		// Brightness starts at 80 so the last assertion can prove the screen restores the value it
		// found.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 80);
		PhoneLog.take();
		ActivityController<Activity> screen = Phone.start(Phone.tap(Phone.open(Phone.dial("8378522")), "LCD Color Test"));
		Activity lcd = screen.get();
		// The first tap shows red.
		touch(lcd);
		assertEquals(Color.RED, colour(lcd));
		// Runs the delayed work posted after the first tap before the remaining taps are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After red, each tap shows the next colour in this order.
		int[] colours = { Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.BLACK, Color.WHITE };
		for (int expected : colours) {
			touch(lcd);
			assertEquals(expected, colour(lcd));
		}
		// Four taps past white reach the full-brightness step, so tap 12 has set 255. Tap 13
		// finishes the activity.
		for (int i = 0; i < 4; i++) {
			touch(lcd);
		}
		assertTrue(setsBrightness(255));
		assertFalse(lcd.isFinishing());
		touch(lcd);
		assertTrue(lcd.isFinishing());
		// The teardown through pause, stop and destroy is what writes the original 80 back.
		screen.pause().stop().destroy();
		assertTrue(setsBrightness(80));
	}

	@Test
	public void backLeavesTheLcdTestCancelled() throws Exception {
		Activity lcd = row("LCD Color Test");
		// The menu key leaves the screen open; only back finishes it, and the result is
		// RESULT_CANCELED.
		Phone.key(lcd, KeyEvent.KEYCODE_MENU);
		assertFalse(lcd.isFinishing());
		Phone.key(lcd, KeyEvent.KEYCODE_BACK);
		assertTrue(lcd.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lcd).getResultCode());
	}

	@Test
	public void theJigSequenceRunsTheMarqueeAndStepsTheBrightnessBack() throws Exception {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 80);
		PhoneLog.take();
		// Opening LcdTest by class with the WhoStartedThisAtivity extra set to #4648# picks a
		// different sequence from the menu path. The extra key is matched exactly as spelled. On
		// start the screen makes the Access_nand_int_value call checked below.
		Activity lcd = Phone.open(new Intent().setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.LcdTest").putExtra("WhoStartedThisAtivity", "#4648#"));
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 20, 1)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Six taps reach the marquee step. Its animation has a negative repeat count, which is
		// Animation.INFINITE.
		for (int i = 0; i < 6; i++) {
			touch(lcd);
		}
		TextView marquee = lcd.findViewById(R.id.marqueeTextView);
		assertTrue(marquee.getAnimation().getRepeatCount() < 0);

		// Each of the next four taps sets one brightness in this order, ending at the stored 80.
		// After that the marquee view has been removed and the activity is finishing.
		int[] brightness = { 255, 10, 127, 80 };
		for (int expected : brightness) {
			touch(lcd);
			assertTrue(setsBrightness(expected));
		}
		assertEquals(null, lcd.findViewById(R.id.marqueeTextView));
		assertTrue(lcd.isFinishing());
	}

	@Test
	public void picLightTestStepsTheBacklightOnEachTapOrVolumeKey() throws Exception {
		PhoneLog.take();
		// The screen opens at 255, shown in the label and sent as an override.
		Activity screen = row("Picture Light Test");
		TextView level = screen.findViewById(R.id.piclight_level);
		assertEquals("Brightness : 255", level.getText().toString());
		assertTrue(setsBrightness(255));
		// A tap steps 255 to 127, then volume-up steps to 10. From 10, volume-down gives 255.
		touch(screen);
		assertTrue(setsBrightness(127));
		Phone.key(screen, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("Brightness : 10", level.getText().toString());
		Phone.key(screen, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(setsBrightness(255));
	}

	@Test
	public void leavingPicLightTestRestoresTheBrightness() throws Exception {
		// Brightness starts at 60 and the tap changes it. Destroying the activity must write 60
		// back.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 60);
		ActivityController<PicLightTest> screen = Robolectric.buildActivity(PicLightTest.class).setup();
		touch(screen.get());
		screen.pause().stop().destroy();
		assertTrue(setsBrightness(60));
	}

	@Test
	public void lcdNeverTimeOutSetsTheScreenTimeoutToNever() throws Exception {
		// Merely opening the row sets SCREEN_OFF_TIMEOUT to Integer.MAX_VALUE and shows the
		// confirmation text.
		Activity screen = row("LCD Never Time Out");
		assertEquals(Integer.MAX_VALUE,
				Settings.System.getInt(screen.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("LCD Never Time Out Setted",
				((TextView) screen.findViewById(R.id.LCD_NT_TextView01)).getText().toString());
	}

	@Test
	public void vibrationOnOffDrivesTheVibratorAtTheSetLevel() throws Exception {
		// Opening the vibration screen writes HAPTIC_FEEDBACK_ENABLED as 0.
		Activity vib = row("Vibration Test");
		assertEquals(0, Settings.System.getInt(vib.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED));
		TextView level = vib.findViewById(R.id.id_txt_intensity);
		PhoneLog.take();
		// The first on/off click vibrates for Integer.MAX_VALUE (2147483647) at the default level
		// 5. The second click stops it and shows level 0.
		vib.findViewById(R.id.id_btn_onoff).performClick();
		assertTrue(PhoneLog.take().contains("SystemVibrator.vibrate(2147483647, 5)"));
		assertTrue(shadowOf(vib.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertEquals("Vibrator Level : 5", level.getText().toString());
		vib.findViewById(R.id.id_btn_onoff).performClick();
		assertFalse(shadowOf(vib.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertEquals("Vibrator Level : 0", level.getText().toString());
	}

	@Test
	public void aDragSetsTheLevelThatOnOffResumesAndZeroMeansFive() throws Exception {
		Activity vib = Robolectric.buildActivity(VibrationTest.class).setup().get();
		SeekBar bar = vib.findViewById(R.id.id_seekbar_intensity);
		Button onOff = vib.findViewById(R.id.id_btn_onoff);
		// setProgress does not report a finished drag. The test calls onStopTrackingTouch itself
		// so the screen stores level 8, as at the end of a real drag.
		bar.setProgress(8);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		PhoneLog.take();
		// The clicks go on and then off. The first vibrated at 8, so a dragged level is what
		// on/off uses.
		onOff.performClick();
		onOff.performClick();
		assertTrue(PhoneLog.take().contains("SystemVibrator.vibrate(2147483647, 8)"));
		// A stored level of 0 makes the next on use 5 instead.
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		onOff.performClick();
		assertTrue(PhoneLog.take().contains("SystemVibrator.vibrate(2147483647, 5)"));
	}

	@Test
	public void aPatternTurnsTheVibratorOnAndOffByTimer() throws Exception {
		// Haptic feedback is set to 1 so the test can check that pausing the screen writes it
		// back.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		ActivityController<VibrationTest> vib = Robolectric.buildActivity(VibrationTest.class).setup();
		PhoneLog.take();
		vib.get().findViewById(R.id.id_btn_pattern1).performClick();
		// The pattern's timer posts to the main looper from elsewhere. This waits up to 1000 × 10
		// ms until something is queued, then runs it.
		for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PhoneLog.take().contains("SystemVibrator.vibrate(2147483647, 5)"));
		assertEquals("Vibrator Level : 5", ((TextView) vib.get().findViewById(R.id.id_txt_intensity)).getText().toString());
		// After pause the setting reads 1, the value it had before the screen cleared it.
		vib.pause();
		assertEquals(1, Settings.System.getInt(vib.get().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
	}
}
