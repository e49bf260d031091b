/*
 * Tests three screens opened from menu rows: a counter of lid open and close broadcasts, an SMS
 * filler that tops the inbox up to a typed count, and a GPIO switch whose buttons call the driver.
 * Each screen is opened with Phone.open on the intent Phone.tap returns, and its views are read
 * with Phone.text.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.framework.PhoneLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The open/close count, SMS Full Test and User GPIO Contrl screens. */
@RunWith(RobolectricTestRunner.class)
public class WrittenScreensTest {

	/**
	 * Broadcasts LID_STATE with the given state, then idles the main looper so the screen's
	 * receiver has run before the caller reads the counts.
	 */
	private static void lid(int state) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.LID_STATE").putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openCloseCountCountsTheLidEvents() throws Exception {
		Activity menu = Phone.open(Phone.dial("8378522"));
		Activity screen = Phone.open(Phone.tap(menu, menu.getString(R.string.PhoneCntTest)));
		// States 0, 1, 0 give close 2 and open 1, so state 0 counts as a close and 1 as an open.
		// The reset button sets both back to 0.
		lid(0);
		lid(1);
		lid(0);
		assertEquals("Open Count : 1", text(screen, R.id.open_cnt));
		assertEquals("Close Count : 2", text(screen, R.id.close_cnt));
		screen.findViewById(R.id.btn_reset).performClick();
		assertEquals("Open Count : 0", text(screen, R.id.open_cnt));
		assertEquals("Close Count : 0", text(screen, R.id.close_cnt));
	}

	@Test
	public void smsFullTestFillsTheInboxUpToTheCount() throws Exception {
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "SMS Full Test"));
		assertEquals("SMS Count : 0", text(screen, R.id.text_cnt));
		((EditText) screen.findViewById(R.id.sms_count)).setText("30");
		screen.findViewById(R.id.btn_fill).performClick();
		assertEquals("SMS Count : 30", text(screen, R.id.text_cnt));
		((EditText) screen.findViewById(R.id.sms_count)).setText("20");
		screen.findViewById(R.id.btn_fill).performClick();
		assertEquals("SMS Count : 30", text(screen, R.id.text_cnt));
	}

	@Test
	public void userGpioSwitchesTheDriver() throws Exception {
		// Reached from the 76638 menu. Each button rewrites the state text and logs the switch
		// call with 1 or 0.
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("76638")), "User GPIO Contrl"));
		screen.findViewById(R.id.btn_on).performClick();
		assertEquals("User GPIO : ON", text(screen, R.id.text_state));
		assertTrue(PhoneLog.take().contains("Sky_ctrl_gpio_switch(1)"));
		screen.findViewById(R.id.btn_off).performClick();
		assertEquals("User GPIO : OFF", text(screen, R.id.text_state));
		assertTrue(PhoneLog.take().contains("Sky_ctrl_gpio_switch(0)"));
	}
}
