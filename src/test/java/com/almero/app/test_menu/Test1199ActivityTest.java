/*
 * Drives the *#1199 test menus, dialling the code with the Phone helpers and tapping list rows by
 * title. Each step is checked against fake hardware state (Sky_ctrl_drv fields, PhoneLog entries,
 * the shadow vibrator and tone generator) and against the colour the menu paints the row.
 * Phone.model is called before Phone.open because the menu that opens depends on the model in
 * effect at that moment. PhoneLog.take drains the log, so a later take holds only the entries
 * written since.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.ListView;

import com.almero.framework.PhoneLog;
import com.almero.test.Sky_ctrl_drv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class Test1199ActivityTest {

	@Test
	public void inPlaceRowsDriveThePhone() throws Exception {
		Test1199TotalActivity menu = Phone.open(Phone.dial("1199"));
		ListView list = menu.getListView();
		Vibrator vibrator = (Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE);
		AudioManager audio = (AudioManager) menu.getSystemService(Context.AUDIO_SERVICE);
		// The voice-call volume is set to 3 first, so the check after the Vibration tap shows that
		// the row leaves that stream's volume as it was.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		Phone.tap(list, "Vibration");
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		Phone.tap(list, "Vibration");
		assertFalse(shadowOf(vibrator).isVibrating());

		Phone.tap(list, "Receiver");
		// The Receiver row must start a tone, and the first tone recorded must have type 113.
		assertEquals(113, ShadowToneGenerator.getPlayedTones().get(0).type());

		// LCD Off both clears Sky_ctrl_drv.touchOn and logs the screen sleep call, then paints its
		// own row blue.
		Phone.tap(list, "LCD Off");
		assertFalse(Sky_ctrl_drv.touchOn);
		assertTrue(PhoneLog.take().contains("IPowerManager.sleep_screen()"));
		assertEquals(Color.BLUE, Phone.color(list, "LCD Off"));

		// Initial returns every row to white, including the row that was blue and the Vibration
		// row that was toggled twice.
		Phone.tap(list, "Initial");
		assertEquals(Color.WHITE, Phone.color(list, "Vibration"));
		assertEquals(Color.WHITE, Phone.color(list, "LCD Off"));
	}

	@Test
	public void ledStepsThroughTheDriverAndHallIcPassesOnTheLid() throws Exception {
		Phone.model("ef60s");
		Test1199TotalActivity menu = Phone.open(Phone.dial("1199"));
		// On ef60s, opening the menu leaves Sky_ctrl_drv.led at 204. The take right after it
		// throws away the opening's log lines, so the next take holds only the four LED taps.
		assertEquals(204, Sky_ctrl_drv.led);
		PhoneLog.take();
		for (int i = 0; i < 4; i++) {
			Phone.tap(menu.getListView(), "LED");
		}
		// Each tap makes one driver call: 201, 202, 203, then it wraps to 200.
		assertEquals("[Sky_Ctrl_Led(201), Sky_Ctrl_Led(202), Sky_Ctrl_Led(203), Sky_Ctrl_Led(200)]",
				PhoneLog.take().toString());
		assertEquals(Color.BLUE, Phone.color(menu.getListView(), "LED"));

		assertEquals(Color.WHITE, Phone.color(menu.getListView(), "Hall IC"));
		// The Hall IC row turns blue on a LID_STATE broadcast that carries no extras. Idling the
		// main looper delivers the broadcast before the colour is read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.LID_STATE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, Phone.color(menu.getListView(), "Hall IC"));
	}

	@Test
	public void ef56sListsHandTheirMarksBackToTheMainMenu() throws Exception {
		Phone.model("ef56s");
		Test1199MainActivity main = Phone.open(Phone.dial("1199"));
		// Each entry is a main-menu row title followed by the sub-list rows to tap once that list
		// is open.
		String[][] lists = { { "TEST1", "Main LCD Test", "Touch Self Test", "Key test", "LCD OFF", "Touch Test" },
				{ "TEST2", "Receiver", "Voice", "LED", "Key Test", "LCD OFF" } };
		for (String[] rows : lists) {
			// tapForResult returns the intent that was started for a result, so the sub-list can
			// be opened from it and its result handed back to main with the same intent.
			IntentForResult asked = Phone.tapForResult(main, rows[0]);
			ListActivity list = Phone.open(asked.intent);
			for (int row = 1; row < rows.length; row++) {
				Phone.tap(list.getListView(), rows[row]);
			}
			// Back finishes the sub-list with a result code and intent. receiveResult passes both
			// to main, which must then paint that row red.
			Phone.key(list, KeyEvent.KEYCODE_BACK);
			shadowOf(main).receiveResult(asked.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
			assertEquals(Color.RED, Phone.color(main.getListView(), rows[0]));
		}
		// Tapping LCD OFF in the lists must leave touch switched off.
		assertFalse(Sky_ctrl_drv.touchOn);
	}
}
