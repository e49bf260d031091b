/*
 * Robolectric tests for the touch screens, which read the panel through Sky_ctrl_drv's static
 * fields. Each test sets channel readings and key values, then drives the screens with touches,
 * keys and uevents and checks the results they show or keep in static fields. Those fields are
 * shared by the whole run, so they are reset to an idle panel, with every channel at 6000, before
 * and after each test.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.host.ShadowUEventObserver;
import com.almero.test.Sky_ctrl_drv;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TouchScreensTest {

	@Before
	@After
	public void idlePanel() {
		Sky_ctrl_drv.touchOn = true;
		Arrays.fill(Sky_ctrl_drv.touchChannels, 6000);
		Sky_ctrl_drv.tmFirmware = 0;
		Sky_ctrl_drv.tmMenuPercent = 0;
		Sky_ctrl_drv.tmBackRaw = 0;
	}

	/**
	 * The first child of the content frame. Screens that end a test swap it for a result view,
	 * which the tests detect by its class.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * A tap is a down followed by an up at the same coordinates.
	 */
	private static void tap(View view, float x, float y) {
		Phone.touch(view, MotionEvent.ACTION_DOWN, x, y);
		Phone.touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Reads the title view of the latest dialog, which holds the self-test verdict.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void actTestCountsTouchesAndKeysIntoItsResult() throws Exception {
		Activity act = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "Touch Panel Act Test"));
		// Opening the test must first broadcast callSet TRUE.
		assertEquals("TRUE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0)
				.getStringExtra("callSet"));
		tap(content(act), 30, 40);
		tap(content(act), 60, 80);
		// Back does not leave the screen, and Volume Up then shows the result; touch_count of 4
		// matches the two taps plus Menu and Back.
		Phone.key(act, KeyEvent.KEYCODE_MENU);
		Phone.key(act, KeyEvent.KEYCODE_BACK);
		assertTrue(!act.isFinishing());
		Phone.key(act, KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(content(act) instanceof TouchPanelActTest.ResultTextView);
		assertEquals("[2, 1, 1]", Arrays.toString(Arrays.copyOf(TouchPanelActTest.block_cnt, 3)));
		assertEquals(4, TouchPanelActTest.touch_count);
	}

	@Test
	public void coordinateTestScoresReleasesAgainstTheChosenGap() throws Exception {
		Activity picker = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "Touch Panel Coordinate Test"));
		// Without changing the gap, the set button starts the exact screen with value 40.
		picker.findViewById(R.id.TouchSetButton).performClick();
		Intent show = shadowOf(picker).getNextStartedActivity();
		assertEquals("40", show.getStringExtra("value"));
		Activity exact = Phone.open(show);
		View grid = exact.getWindow().getDecorView(); // the panel's coordinates are the display's
		// Taps at the top left, beyond last_x just below mid_y, and on the top edge just left of
		// mid_x; Menu then Camera shows the result.
		tap(grid, 10, 10);
		tap(grid, TouchExactShow.last_x + 10, TouchExactShow.mid_y + 10);
		tap(grid, TouchExactShow.mid_x - 10, 10);
		Phone.key(exact, KeyEvent.KEYCODE_MENU);
		Phone.key(exact, KeyEvent.KEYCODE_CAMERA);
		assertTrue(content(exact) instanceof TouchExactShow.ResultTextView);
		assertEquals("[1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1]", Arrays.toString(TouchExactShow.block_cnt));
	}

	@Test
	public void penStateAndRemovalsFollowTheUevents() throws Exception {
		Phone.model("ef65s");
		Activity pen = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "TouchPen"));
		// The uevent is handled through the main looper, so the looper is idled before checking.
		// OFF shows in red and counts one removal, ON does not add to the count, and reset sets
		// the count to 0.
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/switch/touch_pen_detection", "SWITCH_STATE=OFF");
		shadowOf(Looper.getMainLooper()).idle();
		TextView state = pen.findViewById(R.id.touch_pen_state);
		TextView count = pen.findViewById(R.id.touch_pen_count);
		assertEquals("OFF", state.getText().toString());
		assertEquals(Color.RED, state.getCurrentTextColor());
		assertEquals("1", count.getText().toString());
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/switch/touch_pen_detection", "SWITCH_STATE=ON");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ON", state.getText().toString());
		assertEquals("1", count.getText().toString());
		pen.findViewById(R.id.touch_pen_reset).performClick();
		assertEquals("0", count.getText().toString());
	}

	@Test
	public void tmKeyReadsAndSetsTheThresholds() throws Exception {
		// On ef63s the screen shows firmware, menu percent and back raw data once the looper is
		// idled.
		Phone.model("ef63s");
		Sky_ctrl_drv.tmFirmware = 21;
		Sky_ctrl_drv.tmMenuPercent = 55;
		Sky_ctrl_drv.tmBackRaw = 3000;
		Activity tm = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "TM Key"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("21", ((TextView) tm.findViewById(R.id.tm_fw_value)).getText().toString());
		assertEquals("55", ((TextView) tm.findViewById(R.id.menu_percent)).getText().toString());
		assertEquals("3000", ((TextView) tm.findViewById(R.id.back_rawdata)).getText().toString());
		((SeekBar) tm.findViewById(R.id.tm_seekerbar)).setProgress(80);
		// Menu applies the seek bar's 80 to both the menu and back thresholds.
		Phone.key(tm, KeyEvent.KEYCODE_MENU);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("80", ((TextView) tm.findViewById(R.id.menu_threshold)).getText().toString());
		assertEquals("80", ((TextView) tm.findViewById(R.id.back_threshold)).getText().toString());
		((SeekBar) tm.findViewById(R.id.tm_seekerbar)).setProgress(4);
		// A setting of 4 is shown as 4, while the driver's threshold reads 10.
		assertEquals("Threshold : 4", ((TextView) tm.findViewById(R.id.tm_set_threshold)).getText().toString());
		assertEquals(10, Sky_ctrl_drv.tmThreshold);
	}

	@Test
	public void referenceSelfTestCountsChannelsOutsideTheLimits() throws Exception {
		// With every channel at 6000 the self test passes, and the positive button opens
		// TouchReference and closes the check. A single channel at 9001 turns the next run into a
		// failure.
		Activity check = Phone.open(Phone.tap(Phone.open(Phone.dial("1199")), "Touch Self Test"));
		assertEquals("Touch Self Test success! Do you want to continue?", dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TouchReference.class.getName(), shadowOf(check).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(check.isFinishing());
		Sky_ctrl_drv.touchChannels[7] = 9001;
		Phone.open(new Intent(RuntimeEnvironment.getApplication(), TouchAutoCheck_reference.class));
		assertEquals("Touch Self Test fail! Do you want to continue?", dialogText());
	}

	@Test
	public void referenceSpreadOverFourThousandFailsWithinTheLimits() throws Exception {
		// Each reading lies within the limits on its own, yet their spread of 4100 is over 4000,
		// so the test fails.
		Sky_ctrl_drv.touchChannels[0] = 4100;
		Sky_ctrl_drv.touchChannels[1] = 8200;
		Phone.open(new Intent(RuntimeEnvironment.getApplication(), TouchAutoCheck_reference.class));
		assertEquals("Touch Self Test fail! Do you want to continue?", dialogText());
	}

	@Test
	public void referenceTableShowsEachChannelAndMarksThoseOutOfLimits() throws Exception {
		// One channel at 3999 is out of limits and shows red in the table's second row, beside a
		// 6000 channel in white. The table has 20 rows, and Volume Down closes it.
		Sky_ctrl_drv.touchChannels[13] = 3999;
		Activity table = Phone.open(new Intent(RuntimeEnvironment.getApplication(), TouchReference.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewGroup rows = table.findViewById(R.id.TableLayout);
		assertEquals(20, rows.getChildCount());
		TextView out = (TextView) ((TableRow) rows.getChildAt(1)).getChildAt(1);
		TextView in = (TextView) ((TableRow) rows.getChildAt(1)).getChildAt(2);
		assertEquals(" 3999", out.getText().toString());
		assertEquals(Color.RED, ((ColorDrawable) out.getBackground()).getColor());
		assertEquals(" 6000", in.getText().toString());
		assertEquals(Color.WHITE, ((ColorDrawable) in.getBackground()).getColor());
		Phone.key(table, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue(table.isFinishing());
	}
}
