/*
 * Checks the LED screens reached from the dialed test menu, one test per phone model and screen.
 * Each test sets a model, dials, taps a row, and reads labels back from the opened screen. The
 * four PM8941 screens report a computed "Oper Code" after each start or stop, and the tests pin
 * those values. The lp5523 screen is driven through a lifecycle controller so its driver log
 * entries on open and close can be checked.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.PhoneLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 8378522 menu's LED rows, per model. */
@RunWith(RobolectricTestRunner.class)
public class LedScreensTest {

	/**
	 * Sets the model before dialing so the menu that opens, and every screen below it, is built
	 * for that model; all tests start here, directly or through pm8941.
	 */
	private static Activity menu(String model) throws Exception {
		Phone.model(model);
		return Phone.open(Phone.dial("8378522"));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** With the box emptied, the test button leaves the screen off; the box then gets its text back. */
	private static void emptyBoxStaysOff(Activity screen, int box) {
		EditText edit = screen.findViewById(box);
		String typed = edit.getText().toString();
		// Only the test button is clicked while the box is empty, so the "OFF" check shows that an
		// empty box blocks the start.
		edit.setText("");
		click(screen, R.id.id_btn_test);
		assertEquals("OFF", text(screen, R.id.id_btn_test));
		// The typed text must go back before the caller's next click, which expects the screen to
		// start with its original value.
		edit.setText(typed);
	}

	@Test
	public void ledColorTestDrivesEachKeyLedByButtonAndSlider() throws Exception {
		// The menu-key and back-key controls are independent: toggling one button or moving one
		// slider changes only that key's own label.
		Activity led = Phone.open(Phone.tap(menu(""), "LEDColorTest"));
		assertEquals("[HOME 1] LED ON", text(led, R.id.id_btn_onoff_menu));
		click(led, R.id.id_btn_onoff_menu);
		assertEquals("[HOME 1] LED OFF", text(led, R.id.id_btn_onoff_menu));
		// The label shows the level and a current; on this screen level 50 reads 7 mA and level
		// 127 reads 20 mA.
		assertEquals("Brightness : 50 (7 mA)", text(led, R.id.id_txt_brightness_menu));

		((SeekBar) led.findViewById(R.id.id_seekbar_brightness_back)).setProgress(127);
		assertEquals("Brightness : 127 (20 mA)", text(led, R.id.id_txt_brightness_back));
		assertEquals("[HOME 2] LED OFF", text(led, R.id.id_btn_onoff_back));
		click(led, R.id.id_btn_onoff_back);
		assertEquals("[HOME 2] LED ON", text(led, R.id.id_btn_onoff_back));
	}

	@Test
	public void onEf63sTheLedMenuOpensThePm8941ScreensAndTogglesTheKeyLedInPlace() throws Exception {
		Activity menu = Phone.open(Phone.tap(menu("ef63s"), "LEDColorTest"));
		// On ef63s the same row opens LEDColorTest_EF63, and its rows are checked by target class
		// name without starting those screens.
		assertEquals(LEDColorTest_EF63.class.getName(), menu.getClass().getName());
		String[][] rows = { { "Rainbow Test", "LED_PM8941_RainbowTest" }, { "Blink Test", "LED_PM8941_BlinkTest" },
				{ "Pattern Test", "LED_PM8941_PatternTest" }, { "Brightness Test", "LED_PM8941_BrightnessTest" } };
		for (String[] row : rows) {
			assertEquals("com.almero.app.test_menu.apps." + row[1], Phone.tap(menu, row[0]).getComponent().getClassName());
		}
		// A null intent means the Key Test row starts no screen on this model.
		assertEquals(null, Phone.tap(menu, "Key Test"));
	}

	@Test
	public void onEf65sKeyTestOpensTheKeyLedScreen() throws Exception {
		Activity keys = Phone.open(Phone.tap(Phone.open(Phone.tap(menu("ef65s"), "LEDColorTest")), "Key Test"));
		assertEquals("MENU LED ON", text(keys, R.id.id_btn_onoff_menu_key));
		click(keys, R.id.id_btn_onoff_menu_key);
		assertEquals("MENU LED OFF", text(keys, R.id.id_btn_onoff_menu_key));
		// Unlike the LEDColorTest screen, this screen's brightness label shows only the level,
		// with no current, both at its start value of 255 and after the slider moves to 40.
		assertEquals("Brightness : 255", text(keys, R.id.id_txt_brightness_menu_key));
		((SeekBar) keys.findViewById(R.id.id_seekbar_brightness_back_key)).setProgress(40);
		assertEquals("Brightness : 40", text(keys, R.id.id_txt_brightness_back_key));
		assertEquals("BACK LED OFF", text(keys, R.id.id_btn_onoff_back_key));
	}

	/**
	 * Opens one of the four PM8941 screens by its row title on the ef63s menu.
	 */
	private static Activity pm8941(String row) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.tap(menu("ef63s"), "LEDColorTest")), row));
	}

	@Test
	public void blinkStartsWithTheCheckedColoursAndStopsOnTheNextTap() throws Exception {
		Activity blink = pm8941("Blink Test");
		((CheckBox) blink.findViewById(R.id.id_checkBox_red)).setChecked(true);
		((CheckBox) blink.findViewById(R.id.id_checkBox_blue)).setChecked(true);
		// Red and blue are already checked here, so the empty on-count box is the only thing that
		// keeps the screen off.
		emptyBoxStaysOff(blink, R.id.id_edit_on_count);
		click(blink, R.id.id_btn_test);
		assertEquals("ON", text(blink, R.id.id_btn_test));
		// The expected start code is a sum of terms in separate byte positions: low byte 5+16=21,
		// next byte 10, third byte 100, which gives 6556181.
		assertEquals("Oper Code: " + (5 + 16 + 10 * 0x100 + 100 * 0x10000), text(blink, R.id.id_txt_result));
		click(blink, R.id.id_btn_test);
		assertEquals("OFF", text(blink, R.id.id_btn_test));
		// The stop code is 10*0x1000000 + 7 = 167772167, the same value the Pattern screen reports
		// on stop.
		assertEquals("Oper Code: 167772167", text(blink, R.id.id_txt_result));
	}

	@Test
	public void brightnessTakesTheSliderOrTheTypedLevel() throws Exception {
		Activity rgb = pm8941("Brightness Test");
		((SeekBar) rgb.findViewById(R.id.id_seekbar_brightness_green)).setProgress(50);
		// Moving the slider also writes the level into the edit box, so the slider and the box
		// stay in step.
		assertEquals("Brightness : 50 (6 mA)", text(rgb, R.id.id_txt_brightness_green));
		assertEquals("50", text(rgb, R.id.id_edit_brightness_green));
		((EditText) rgb.findViewById(R.id.id_edit_brightness_green)).setText("");
		// With the box empty, the click keeps the slider's level of 50 and does not clear it.
		click(rgb, R.id.id_btn_onoff_green);
		assertEquals("Brightness : 50 (6 mA)", text(rgb, R.id.id_txt_brightness_green));
		((EditText) rgb.findViewById(R.id.id_edit_brightness_red)).setText("100");
		// A typed level is applied on click and moves the slider with it; on this screen 100 reads
		// 12 mA and 50 reads 6 mA.
		click(rgb, R.id.id_btn_onoff_red);
		assertEquals("Brightness : 100 (12 mA)", text(rgb, R.id.id_txt_brightness_red));
		assertEquals(100, ((SeekBar) rgb.findViewById(R.id.id_seekbar_brightness_red)).getProgress());
	}

	@Test
	public void patternRefusesASetupTimeOver2500AndOtherwiseRuns() throws Exception {
		Activity pattern = pm8941("Pattern Test");
		emptyBoxStaysOff(pattern, R.id.id_edit_setup_time);
		((EditText) pattern.findViewById(R.id.id_edit_setup_time)).setText("3000");
		// 3000 is over the 2500 limit, so the click only shows the toast and the button stays
		// "OFF".
		click(pattern, R.id.id_btn_test);
		assertEquals("Set setupTime under 2500!", ShadowToast.getTextOfLatestToast());
		assertEquals("OFF", text(pattern, R.id.id_btn_test));

		((CheckBox) pattern.findViewById(R.id.id_checkBox_green)).setChecked(true);
		((EditText) pattern.findViewById(R.id.id_edit_setup_time)).setText("1000");
		click(pattern, R.id.id_btn_test);
		assertEquals("ON", text(pattern, R.id.id_btn_test));
		// The start code is 2 + 10*0x10000 + 10*0x1000000 = 168427522.
		assertEquals("Oper Code: " + (2 + 10 * 0x10000 + 10 * 0x1000000), text(pattern, R.id.id_txt_result));
		click(pattern, R.id.id_btn_test);
		assertEquals("Oper Code: " + 0x0A000007, text(pattern, R.id.id_txt_result));
	}

	@Test
	public void rainbowStartsWithTheDefaultTimesAndStopsWithZero() throws Exception {
		Activity rainbow = pm8941("Rainbow Test");
		emptyBoxStaysOff(rainbow, R.id.id_edit_hold_time);
		click(rainbow, R.id.id_btn_test);
		// The first start after the empty-box check uses the hold time the box had when the screen
		// opened.
		assertEquals("Oper Code: 101056514", text(rainbow, R.id.id_txt_result));
		click(rainbow, R.id.id_btn_test);
		// The second click stops the rainbow and reports code 0.
		assertEquals("Oper Code: 0", text(rainbow, R.id.id_txt_result));
		assertEquals("OFF", text(rainbow, R.id.id_btn_test));
	}

	@Test
	public void onEf60sTheLp5523ScreenHoldsTheDriverInTestModeWhileOpen() throws Exception {
		Intent row = Phone.tap(menu("ef60s"), "LEDColorTest_lp5523");
		// Drains earlier log lines so that get(0) below is the first line written while this
		// screen sets up.
		PhoneLog.take();
		// Built with a controller rather than Phone.open because the test needs to pause, stop and
		// destroy the screen.
		ActivityController<LEDColorTest_lp5523> led = Robolectric.buildActivity(LEDColorTest_lp5523.class, row).setup();
		assertEquals("Sky_Ctrl_Led(101)", PhoneLog.take().get(0));
		click(led.get(), R.id.id_btn_onoff_red_2);
		assertEquals("LEFT RED LED OFF", text(led.get(), R.id.id_btn_onoff_red_2));
		// Here level 255 reads 25 mA and level 128 reads 12 mA.
		assertEquals("Brightness : 255 (25 mA)", text(led.get(), R.id.id_txt_brightness_red_2));
		((SeekBar) led.get().findViewById(R.id.id_seekbar_brightness_menu_key)).setProgress(128);
		assertEquals("Brightness : 128 (12 mA)", text(led.get(), R.id.id_txt_brightness_menu_key));

		led.pause();
		// Pausing puts the red button back to its "ON" label, so a screen that is left does not
		// keep the toggled state.
		assertEquals("LEFT RED LED ON", text(led.get(), R.id.id_btn_onoff_red_2));
		led.stop().destroy();
		// contains is used because other log lines may come before the close entry.
		assertTrue(PhoneLog.take().contains("Sky_Ctrl_Led(100)"));
	}

	@Test
	public void onEf60sTheRealLedScreenDrivesEachChannel() throws Exception {
		Activity led = Phone.open(Phone.tap(menu("ef60s"), "LEDColorTest_real"));
		assertEquals("BACK LED ON", text(led, R.id.id_btn_onoff_back_key));
		click(led, R.id.id_btn_onoff_back_key);
		assertEquals("BACK LED OFF", text(led, R.id.id_btn_onoff_back_key));
		// The brightness labels on this screen show only the level, with no current.
		assertEquals("Brightness : 255", text(led, R.id.id_txt_brightness_back_key));
		((SeekBar) led.findViewById(R.id.id_seekbar_brightness_blue)).setProgress(30);
		assertEquals("Brightness : 30", text(led, R.id.id_txt_brightness_blue));
		assertEquals("RIGHT BLUE LED OFF", text(led, R.id.id_btn_onoff_blue));
	}
}
