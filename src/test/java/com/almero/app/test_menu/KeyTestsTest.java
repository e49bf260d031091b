/*
 * Tests the key test screens reached from the 1199 menu across phone models set with Phone.model.
 * The key screen returns a result to the menu, and the menu colours the tapped row: blue for
 * RESULT_OK, white for RESULT_CANCELED. Each released key turns its label yellow and plays one
 * tone. The result becomes OK only after every key on the model's list has been pressed. Other
 * tests cover the pass stored through a NAND write when the screen pauses, the starq qwerty
 * screen, the home-key broadcast, the long-back exit and the jig submenus.
 */
package com.almero.app.test_menu;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.framework.PhoneLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class KeyTestsTest {
	/**
	 * Full red plus full green, the colour a label takes once its key has been seen.
	 */
	private static final int YELLOW = Color.rgb(255, 255, 0);
	/**
	 * The log line expected when the key test's pass is written.
	 */
	private static final String PASS_22 = "Access_nand_int_value(0x10007001, 22, 1)";

	@Test
	public void each1199KeyTestPassesOnceEveryKeyIsReleased() throws Exception {
		// Each row pairs a model with the keys its screen expects. The "" row is the fallback list
		// of six keys, and its DPAD_CENTER label is reached through the default case of label().
		Object[][] models = {
				{ "ef59s", new int[] { KEYCODE_MENU, KEYCODE_HOME, KEYCODE_BACK } },
				{ "ef60s", new int[] { KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_MENU, KEYCODE_HOME, KEYCODE_BACK } },
				{ "ef63s", new int[] { KEYCODE_MENU, KEYCODE_HOME, KEYCODE_BACK } },
				{ "ef65s", new int[] { KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_MENU, KEYCODE_HOME, KEYCODE_BACK } },
				{ "", new int[] { KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, KEYCODE_MENU, KEYCODE_DPAD_CENTER, KEYCODE_HOME, KEYCODE_BACK } } };
		for (Object[] model : models) {
			Phone.model((String) model[0]);
			ListActivity menu = Phone.open(Phone.dial("1199"));
			IntentForResult started = Phone.tapForResult(menu, "Key test");
			// The menu must start the key screen with request code 2.
			assertEquals(2, started.requestCode);
			Activity keys = Phone.open(started.intent);
			int tones = ShadowToneGenerator.getPlayedTones().size();
			for (int key : (int[]) model[1]) {
				// Checked before each press, so the result stays CANCELED until the last key on
				// the list.
				assertEquals(Activity.RESULT_CANCELED, shadowOf(keys).getResultCode());
				Phone.key(keys, key);
				assertEquals(model[0] + " " + key, YELLOW, label(keys, key).getCurrentTextColor());
			}
			assertEquals(((int[]) model[1]).length, ShadowToneGenerator.getPlayedTones().size() - tones);
			assertEquals(Activity.RESULT_OK, shadowOf(keys).getResultCode());
			Intent result = shadowOf(keys).getResultIntent();
			// Hands the key screen's result back to the menu as the framework would. The row given
			// by the "pos" extra must then turn blue.
			shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, result);
			assertEquals(Color.BLUE, rowColour(menu, result.getIntExtra("pos", -1)));
		}
	}

	@Test
	public void theFirstBackOnlyMarksAndLeavingEarlyUnpassesTheRow() throws Exception {
		ListActivity menu = Phone.open(Phone.dial("1199"));
		IntentForResult started = Phone.tapForResult(menu, "Key test");
		Activity keys = Phone.open(started.intent);
		// The first Back is counted like any other key and does not leave the screen. The second
		// Back does leave, and since the keys are unfinished, the result is CANCELED and the row
		// white.
		Phone.key(keys, KEYCODE_BACK);
		assertFalse(keys.isFinishing());
		Phone.key(keys, KEYCODE_BACK);
		assertTrue(keys.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(keys).getResultCode());
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(keys).getResultIntent());
		assertEquals(Color.WHITE, rowColour(menu, started.intent.getIntExtra("pos", -1)));
	}

	@Test
	public void theFunctionKeyTestStoresItsPassInNandOnLeaving() throws Exception {
		Intent intent = Phone.tapForResult(Phone.open(Phone.dial("1199")), "Key test").intent;
		// A controller is used so the test can drive pause and resume itself.
		ActivityController<Activity> keys = Phone.start(intent);
		Phone.key(keys.get(), KEYCODE_MENU);
		// Clears the entries from opening the screen, so the next check sees only what the pause
		// logs. With only MENU pressed, the pause must not store the pass.
		PhoneLog.take();
		keys.pause();
		assertFalse(PhoneLog.take().contains(PASS_22));
		keys.resume();
		// The remaining keys are pressed, after which the next pause must store the pass.
		for (int key : new int[] { KEYCODE_VOLUME_UP, KEYCODE_VOLUME_DOWN, 255, KEYCODE_HOME, KEYCODE_BACK }) {
			Phone.key(keys.get(), key);
		}
		keys.pause();
		assertTrue(PhoneLog.take().contains(PASS_22));
	}

	@Test
	public void theStarqQwertyKeyTestTurnsRedWhenEveryKeyIsCounted() throws Exception {
		Phone.model("starq");
		ListActivity menu = Phone.open(Phone.dial("1199"));
		PhoneLog.take();
		Activity keys = Phone.open(Phone.tapForResult(menu, "Key test").intent);
		// On starq the pass is logged as soon as the screen opens.
		assertTrue(PhoneLog.take().contains(PASS_22));
		Phone.key(keys, KEYCODE_VOLUME_UP);
		assertEquals(keys.getColor(R.color.blue), label(keys, KEYCODE_VOLUME_UP).getCurrentTextColor());
		// MENU is pressed twice here. The menu label stays blue after this list, after the digits
		// and after A to Y.
		int[] codes = { KEYCODE_BACK, KEYCODE_VOLUME_DOWN, KEYCODE_MENU, KEYCODE_MENU,
				KEYCODE_SEARCH, KEYCODE_SPACE, KEYCODE_COMMA, KEYCODE_PERIOD, KEYCODE_SHIFT_LEFT, KEYCODE_ALT_LEFT,
				KEYCODE_DEL, KEYCODE_ENTER, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT };
		for (int key : codes) {
			Phone.key(keys, key);
		}
		TextView menuKey = keys.findViewById(R.id.TV_menukey);
		assertEquals(keys.getColor(R.color.blue), menuKey.getCurrentTextColor());
		for (int key = KEYCODE_0; key <= KEYCODE_9; key++) {
			Phone.key(keys, key);
		}
		// The loop stops before Z, so that Z alone can be shown as the last key needed.
		for (int key = KEYCODE_A; key < KEYCODE_Z; key++) {
			Phone.key(keys, key);
		}
		assertEquals(keys.getColor(R.color.blue), menuKey.getCurrentTextColor());
		Phone.key(keys, KEYCODE_Z);
		// Once every key has been counted, the menu label and the z label turn red, and a single
		// Back then leaves.
		assertEquals(keys.getColor(R.color.red), menuKey.getCurrentTextColor());
		assertEquals(keys.getColor(R.color.red), ((TextView) keys.findViewById(R.id.z_key_view)).getCurrentTextColor());
		Phone.key(keys, KEYCODE_BACK);
		assertTrue(keys.isFinishing());
	}

	@Test
	public void theQwertyKeyTestsMarkHomeWhenThePhoneClosesItsDialogs() throws Exception {
		Phone.model("starq");
		Activity keys = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Key test").intent);
		Settings.Global.putInt(keys.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
		Activity qwerty = Phone.open(new Intent().setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.function.Func_KeyTest_With_Qwerty"));
		// A close-system-dialogs broadcast with reason "homekey" must mark HOME yellow on both the
		// key screen and the qwerty screen that are open.
		keys.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(YELLOW, label(keys, KEYCODE_HOME).getCurrentTextColor());
		assertEquals(YELLOW, label(qwerty, KEYCODE_HOME).getCurrentTextColor());
	}

	@Test
	public void aLongBackLeavesTheQwertyTestsBeforeTheyAreDone() throws Exception {
		Phone.model("starq");
		Activity keys = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Key test").intent);
		Phone.key(keys, KEYCODE_BACK);
		assertFalse(keys.isFinishing());
		// A plain press followed by a repeat with FLAG_LONG_PRESS counts as a long Back, and it
		// must leave the screen even though the test is not done.
		keys.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, KEYCODE_BACK, 0));
		keys.dispatchKeyEvent(new KeyEvent(0, 0, ACTION_DOWN, KEYCODE_BACK, 1, 0, 0, 0, FLAG_LONG_PRESS));
		assertTrue(keys.isFinishing());
	}

	@Test
	public void theJigKeyTestsPassToTheirSubMenus() throws Exception {
		Phone.model("ef56s");
		ListActivity main = Phone.open(Phone.dial("1199"));
		// On ef56s, the TEST2 submenu's Key Test needs only both volume keys. Its result stays
		// CANCELED after the first key and becomes OK after the second.
		Activity volume = Phone.open(Phone.tapForResult(Phone.open(Phone.tapForResult(main, "TEST2").intent), "Key Test").intent);
		Phone.key(volume, KEYCODE_VOLUME_UP);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(volume).getResultCode());
		Phone.key(volume, KEYCODE_VOLUME_DOWN);
		assertEquals(Activity.RESULT_OK, shadowOf(volume).getResultCode());
		PhoneLog.take();
		// The TEST1 submenu's Key test must log Window.addAlmeroFlags(1) on opening, then pass
		// after MENU, HOME and BACK.
		Activity front = Phone.open(Phone.tapForResult(Phone.open(Phone.tapForResult(main, "TEST1").intent), "Key test").intent);
		assertTrue(PhoneLog.take().contains("Window.addAlmeroFlags(1)"));
		for (int key : new int[] { KEYCODE_MENU, KEYCODE_HOME, KEYCODE_BACK }) {
			Phone.key(front, key);
			assertEquals(YELLOW, label(front, key).getCurrentTextColor());
		}
		assertEquals(Activity.RESULT_OK, shadowOf(front).getResultCode());
	}

	/**
	 * Maps a key code to the label that marks it. Any key without its own case falls through to
	 * TV_domekey.
	 */
	private static TextView label(Activity keys, int key) {
		switch (key) {
		case KEYCODE_VOLUME_UP:
			return keys.findViewById(R.id.TV_volumeup);
		case KEYCODE_VOLUME_DOWN:
			return keys.findViewById(R.id.TV_volumedown);
		case KEYCODE_MENU:
			return keys.findViewById(R.id.TV_menukey);
		case KEYCODE_HOME:
			return keys.findViewById(R.id.TV_homekey);
		case KEYCODE_BACK:
			return keys.findViewById(R.id.TV_backkey);
		default:
			return keys.findViewById(R.id.TV_domekey);
		}
	}

	private static int rowColour(ListActivity menu, int position) {
		// Runs the looper first so the menu has handled the result before the row is read. The row
		// view is built fresh from the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		TextView row = (TextView) menu.getListAdapter().getView(position, null, menu.getListView());
		return row.getCurrentTextColor();
	}
}
