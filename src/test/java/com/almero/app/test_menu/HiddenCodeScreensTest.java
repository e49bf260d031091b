/*
 * Drives three hidden-code screens through the Phone helpers. Each test dials a code and opens the
 * activity that the dial started. It then acts on the screen's list or dialog and checks the
 * broadcasts, settings, toasts, or the PhoneLog record of calls that the app made.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.provider.Settings;

import com.almero.app.test_menu.apps.resettest.SkyResetTestUser;
import com.almero.framework.PhoneLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HiddenCodeScreensTest {

	@Test
	public void code1236SendsThePcModeBroadcastAndCloses() throws Exception {
		// Phone.dial returns null when nothing starts, and Phone.open reads the intent's
		// component, so this code must start an activity or the test throws.
		Test1236Activity screen = Phone.open(Phone.dial("1236"));
		assertTrue(screen.isFinishing());
		// get(0) relies on the pc-mode broadcast being the first one the application sent in this
		// test.
		assertEquals("android.almero.cs.usb.pcmode",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals("@17041130", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void code3838WritesThePickedEndButtonBehaviour() throws Exception {
		Test3838Activity screen = Phone.open(Phone.dial("3838"));
		ListPreference end = (ListPreference) screen.findPreference("end_button");
		Phone.tap(screen.getListView(), "End Button Behavior");
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The picker's item at index 2 is expected to appear in three places: the system setting,
		// the toast text and the preference value.
		shadowOf(picker).clickOnItem(2);
		// Idling runs the click handling that the dialog posted to the main looper, so the checks
		// below see its effects.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Settings.System.getInt(screen.getContentResolver(), Settings.System.END_BUTTON_BEHAVIOR));
		assertEquals("End Action =2", ShadowToast.getTextOfLatestToast());
		assertEquals("2", end.getValue());
	}

	@Test
	public void code798697AsksForTheResetOnlyWhenConfirmed() throws Exception {
		SkyResetTestUser screen = Phone.open(Phone.dial("798697"));
		// Draining PhoneLog here discards whatever opening the screen logged, so the next take
		// sees only what the dialog did.
		PhoneLog.take();
		Phone.tap(screen.getListView(), "User Error: Null Pointer");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling must log nothing at all, so no reset request was made.
		assertEquals(List.of(), PhoneLog.take());
		// The same row is tapped again, and this time the confirmation is accepted, which is
		// expected to log the reset request.
		Phone.tap(screen.getListView(), "User Error: Null Pointer");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PhoneLog.take().contains("ReqSwReset(40)"));
	}
}
