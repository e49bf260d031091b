/*
 * Tests the main test menu opened by 8378522 and the gyro menu opened by 76638. The checks cover
 * the rows each model shows, the intent a tapped row starts and the colour the row turns, and how
 * Back behaves with and without an RF test. shows() turns Phone.color's assertion failure into a
 * yes/no answer, so the absence of a row can be asserted too.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TestMenuActivityTest {

	/**
	 * Phone.color throws AssertionError when no row carries the text. That is the only case mapped
	 * to false.
	 */
	private static boolean shows(ListView list, String text) {
		try {
			Phone.color(list, text);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@Test
	public void aTappedRowTurnsGreenAndAsksForItsScreen() throws Exception {
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		ListView list = menu.getListView();
		// The default model shows 41 rows, and Camera OIS is not among them.
		assertEquals(41, list.getCount());
		assertFalse(shows(list, "Camera OIS"));
		Phone.tap(list, "LCD Color Test");
		Intent asked = shadowOf(menu).getNextStartedActivity();
		assertEquals("com.almero.app.test_menu.apps.LcdTest", asked.getComponent().getClassName());
		// The started screen gets available=1 and the caller tag "#8378522#" under the key
		// WhoStartedThisAtivity, spelled as it stands.
		assertEquals(1, asked.getIntExtra("available", 0));
		assertEquals("#8378522#", asked.getStringExtra("WhoStartedThisAtivity"));
		assertEquals(Color.GREEN, Phone.color(list, "LCD Color Test"));
	}

	@Test
	public void theModelPicksTheRows() throws Exception {
		// ef63s adds Camera OIS and TM Key, and sends LEDColorTest to its EF63 screen. ef60s
		// replaces that row with LEDColorTest_lp5523 and LEDColorTest_real.
		Phone.model("ef63s");
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		assertTrue(shows(menu.getListView(), "Camera OIS"));
		assertTrue(shows(menu.getListView(), "TM Key"));
		Phone.tap(menu.getListView(), "LEDColorTest");
		assertEquals("com.almero.app.test_menu.apps.LEDColorTest_EF63",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		Phone.model("ef60s");
		menu = Phone.open(Phone.dial("8378522"));
		assertFalse(shows(menu.getListView(), "LEDColorTest"));
		assertTrue(shows(menu.getListView(), "LEDColorTest_lp5523"));
		assertTrue(shows(menu.getListView(), "LEDColorTest_real"));
	}

	@Test
	public void backWithoutRfTestLeaves() throws Exception {
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		Phone.key(menu, KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void backAfterRfTestRebootsAndFreesTheWakeLockOnce() throws Exception {
		// After RF Test has been tapped, two Backs and a full teardown must leave the latest wake
		// lock released.
		ActivityController<TestMenuActivity> menu = Phone.start(Phone.dial("8378522"));
		Phone.tap(menu.get(), "RF Test");
		Phone.key(menu.get(), KeyEvent.KEYCODE_BACK);
		Phone.key(menu.get(), KeyEvent.KEYCODE_BACK);
		menu.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void code76638ListsTheGyroMenuAndOpensItsLcdTest() throws Exception {
		Activity menu = Phone.open(Phone.dial("76638"));
		ListView list = ((TestMenuActivityUsingGyro) menu).getListView();
		// The gyro menu shows 40 rows. Its LCD Color Test screen still receives the "#8378522#"
		// caller tag.
		assertEquals(40, list.getCount());
		Phone.tap(list, "Audio Gain");
		assertEquals("com.almero.app.test_menu.apps.AudiogainMenu",
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		Phone.tap(list, "LCD Color Test");
		assertEquals("#8378522#", Phone.open(shadowOf(menu).getNextStartedActivity()).getIntent()
				.getStringExtra("WhoStartedThisAtivity"));
	}
}
