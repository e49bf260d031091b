/*
 * Tests the fingerprint screens reached from two dialled menus. These are the sensor-mode, enrol
 * and verify rows; the self test; the rear-touch drawing screen; and a menu whose rows turn blue
 * as results arrive. Tests read per-user settings with getIntForUser, stored values with
 * Phone.nand and driver calls with PhoneLog. They hand results back to the launching screen with
 * receiveResult. The static Sky_ctrl_drv.fingerprintPixelTest decides whether the self test
 * passes. Because that static is shared across tests, it is reset to 1 around every test.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroWindow;
import com.almero.framework.PhoneLog;
import com.almero.host.FingerScanService;
import com.almero.test.Sky_ctrl_drv;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FingerScreensTest {

	/**
	 * The application's resolver, the same one the screens under test use, so values written here
	 * are the ones they read.
	 */
	private static ContentResolver settings() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Reads for USER_CURRENT to match the per-user writes. Throws SettingNotFoundException if the
	 * name was never written.
	 */
	private static int setting(String name) throws Exception {
		return Settings.System.getIntForUser(settings(), name, UserHandle.USER_CURRENT);
	}

	/**
	 * Runs both before and after each test, so a test that sets 0 cannot leak a failing sensor
	 * into the next.
	 */
	@Before
	@After
	public void healthySensor() {
		Sky_ctrl_drv.fingerprintPixelTest = 1;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Builds the row view fresh from the adapter, so the colour reflects the adapter's current
	 * state even if the list has not been laid out again.
	 */
	private static int rowColour(Activity menu, int row) {
		ListView list = menu.findViewById(R.id.ListView0);
		return ((TextView) list.getAdapter().getView(row, null, list)).getCurrentTextColor();
	}

	@Test
	public void fingerPrintRowsSetTheSensorModeAndOpenTheirScreens() throws Exception {
		Activity menu = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "FingerPrintTest"));
		// Trackpad Mode makes a driver call instead of opening a screen.
		Phone.tap(menu, "Trackpad Mode");
		assertTrue(PhoneLog.take().contains("Sky_ctrl_fingerprint(5002)"));
		// Self Test and BackTouch open their screens by class. Aging, Enrol and Verify open by
		// action string.
		assertEquals(FingerSelfTest.class.getName(), Phone.tap(menu, "Self Test").getComponent().getClassName());
		assertEquals(FingerTouchTest.class.getName(), Phone.tap(menu, "BackTouch").getComponent().getClassName());
		assertEquals("com.almero.action.fingerscan.testmenu.sensoronoff",
				Phone.tap(menu, "Aging Test").getAction());
		Intent enrol = Phone.tap(menu, "Enrol");
		assertEquals("com.almero.action.fingerscan.testmenu.enrol", enrol.getAction());
		// An OK enrol result shows a success toast. Cancelled verify results map their error_code
		// extra to a message, here -3 and 7.
		shadowOf(menu).receiveResult(enrol, Activity.RESULT_OK, new Intent());
		assertEquals("Enrol success", ShadowToast.getTextOfLatestToast());
		Intent verify = Phone.tap(menu, "Verify");
		shadowOf(menu).receiveResult(verify, Activity.RESULT_CANCELED, new Intent().putExtra("error_code", -3));
		assertEquals("The swipe was too short.", ShadowToast.getTextOfLatestToast());
		shadowOf(menu).receiveResult(verify, Activity.RESULT_CANCELED, new Intent().putExtra("error_code", 7));
		assertEquals("The fingerprint does not match.", ShadowToast.getTextOfLatestToast());
		// Six menu-key presses start the enrol action again.
		for (int i = 0; i < 6; i++) {
			Phone.key(menu, KeyEvent.KEYCODE_MENU);
		}
		assertEquals("com.almero.action.fingerscan.testmenu.enrol", shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void fingerPrintMenuHoldsTheRearTouchInFocusModeWhileOpen() throws Exception {
		// rear_touch_mode starts at 1 and reads 2 while the menu is alive. Destroying the menu
		// writes 1 back and logs exactly these two setTouchMode calls in order.
		Settings.System.putIntForUser(settings(), "rear_touch_mode", 1, UserHandle.USER_CURRENT);
		ActivityController<FingerPrintTest> menu = Robolectric.buildActivity(FingerPrintTest.class).setup();
		assertEquals(2, setting("rear_touch_mode"));
		PhoneLog.take();
		menu.pause().stop().destroy();
		assertEquals(1, setting("rear_touch_mode"));
		assertEquals(Arrays.asList("DevicePolicyManager.setTouchMode(1, 5)",
				"DevicePolicyManager.setTouchMode(1, -1)"), PhoneLog.take());
	}

	@Test
	public void selfTestPassStoresItAndRunsTheSwipeCheck() throws Exception {
		// After 500 ms a passing sensor stores 1 at Phone.nand(58), toasts success and starts the
		// check action.
		Activity test = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FingerSelfTest.class));
		idle(500);
		assertEquals(1, Phone.nand(58));
		assertEquals("Success to self test!!", ShadowToast.getTextOfLatestToast());
		Intent check = shadowOf(test).getNextStartedActivity();
		assertEquals("com.almero.action.fingerscan.testmenu.check", check.getAction());
		// Result code 1 (RESULT_FIRST_USER) stores 1 at Phone.nand(55). RESULT_OK with backkey 3
		// stores 2 and finishes the screen.
		shadowOf(test).receiveResult(check, 1, null);
		assertEquals(1, Phone.nand(55));
		shadowOf(test).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("backkey", 3));
		assertEquals(2, Phone.nand(55));
		assertTrue(test.isFinishing());
	}

	@Test
	public void selfTestFailureAsksToTestAgain() throws Exception {
		// A failing sensor stores 0 and shows a Self Test dialog. The sensor is made healthy
		// before the positive button, so the retry passes and the screen stays open.
		Sky_ctrl_drv.fingerprintPixelTest = 0;
		Activity test = Phone.open(new Intent(RuntimeEnvironment.getApplication(), FingerSelfTest.class));
		idle(500);
		assertEquals(0, Phone.nand(58));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Self Test", shadowOf(dialog).getTitle().toString());
		Sky_ctrl_drv.fingerprintPixelTest = 1;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(1, Phone.nand(58));
		assertTrue(!test.isFinishing());
	}

	@Test
	public void backTouchDrawsTheRearPanelsTouchesOnly() throws Exception {
		// rear_touch starts at 0. Within 200 ms of opening, the screen starts navi mode, writes 1
		// and Phone.nand(50) reads 1.
		Settings.System.putIntForUser(settings(), "rear_touch", 0, UserHandle.USER_CURRENT);
		ActivityController<FingerTouchTest> controller = Robolectric.buildActivity(FingerTouchTest.class).setup();
		FingerTouchTest touch = controller.get();
		idle(200);
		assertTrue(PhoneLog.take().contains("FingerprintHandler.startNaviMode(1)"));
		assertEquals(1, setting("rear_touch"));
		assertEquals(1, Phone.nand(50));
		// A rear down at (30, 40) and a move to (35, 45) go through the static rear callback, then
		// a front touch at (200, 200). Pointer 0 shows only the rear move: x is 35 and one trail
		// point is stored.
		AlmeroWindow.rearCallback.onRearTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0));
		AlmeroWindow.rearCallback.onRearTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 35, 45, 0));
		Phone.touch(touch.view, MotionEvent.ACTION_DOWN, 200, 200);
		assertTrue(touch.getPointer(0).down);
		assertEquals(35f, touch.getPointer(0).x, 0f);
		assertEquals(1, touch.getPointer(0).trailLen);
		// Pausing writes rear_touch back to 0 and stops navi mode.
		controller.pause();
		assertEquals(0, setting("rear_touch"));
		assertTrue(PhoneLog.take().contains("FingerprintHandler.stopNaviMode()"));
	}

	@Test
	public void fingerscanRowsTurnBlueAsTheirResultsArrive() throws Exception {
		Activity menu = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "FingerPrint"));
		assertTrue(FingerScanService.testCode);
		assertTrue(PhoneLog.take().contains("Window.setFingerKeyEnable(true)"));
		assertEquals(Color.WHITE, rowColour(menu, 0));
		// Key code 255 turns row 0 blue and stores 1 at Phone.nand(65).
		Phone.key(menu, 255);
		assertEquals(Color.BLUE, rowColour(menu, 0));
		assertEquals(1, Phone.nand(65));
		Intent self = Phone.tap(menu, "FingerPrint");
		assertEquals(FingerSelfTest.class.getName(), self.getComponent().getClassName());
		// A result from the self test, even a cancelled one, turns row 1 blue. Row 2 stays white
		// until its own result.
		shadowOf(menu).receiveResult(self, Activity.RESULT_CANCELED, null);
		assertEquals(Color.BLUE, rowColour(menu, 1));
		assertEquals(Color.WHITE, rowColour(menu, 2));
		// Volume-down starts FingerTouchTest for the next row.
		Phone.key(menu, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(FingerTouchTest.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent()
				.getClassName());
		// Lets the menu run its teardown work before the test ends.
		menu.finish();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
