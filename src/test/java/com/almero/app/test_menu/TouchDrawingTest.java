/*
 * Runs the touch test screen reached from the Touch Test row of the *#1199 menu. What it draws is
 * inspected by rendering its content view onto a bitmap-backed canvas and reading the
 * ShadowLegacyCanvas history. Touches are dispatched as MotionEvents, and driver state is read
 * from Sky_ctrl_drv fields and PhoneLog entries. The pen test feeds switch uevents through
 * ShadowUEventObserver and redraws after each one.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.almero.framework.PhoneLog;
import com.almero.host.ShadowUEventObserver;
import com.almero.test.Sky_ctrl_drv;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class TouchDrawingTest {

	@Test
	public void theTouchTestDrawsEachFingerAndCyclesTheTouchMode() throws Exception {
		// Presets the driver fields and drains the log, so the start-up calls checked next come
		// only from opening the menu and the screen.
		Phone.model("ef59s");
		Sky_ctrl_drv.touchMode = 1;
		Sky_ctrl_drv.touchPen = 0;
		PhoneLog.take();
		// Phone.start keeps the controller so the screen can be destroyed at the end.
		ActivityController<Activity> test = Phone.start(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Touch Test").intent);
		assertTrue(PhoneLog.take().containsAll(List.of("Access_nand_int_value(0x10007001, 23, 1)",
				"Sky_Ctrl_Touch_With_Arg(6004, 0)", "Sky_Ctrl_Touch_With_Arg(6001, 2)", "Sky_Ctrl_Touch_With_Arg(7100, 0)")));
		// The drawing view is the first child of the content frame.
		View view = ((ViewGroup) test.get().findViewById(android.R.id.content)).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_MOVE, 150, 250);
		ShadowLegacyCanvas drawn = draw(view);
		assertTrue(texts(drawn).contains("X:150 Y:250"));
		// The first circle drawn is the finger at the last move point, painted red while the
		// finger is down. After UP the same circle is drawn grey.
		ShadowCanvas.CirclePaintHistoryEvent finger = drawn.getDrawnCircle(0);
		assertEquals(150f, finger.centerX, 0);
		assertEquals(250f, finger.centerY, 0);
		assertEquals(0xffff0000, finger.paint.getColor());
		touch(view, MotionEvent.ACTION_UP, 150, 250);
		assertEquals(0xff888888, draw(view).getDrawnCircle(0).paint.getColor());
		assertTrue(texts(draw(view)).contains("Touch Mode(Vol Up): 0"));
		// Three Volume Up presses leave Sky_ctrl_drv.touchMode at 0. Destroying the screen then
		// sets it to 1 and logs the 7101 driver call.
		Phone.key(test.get(), KeyEvent.KEYCODE_VOLUME_UP);
		Phone.key(test.get(), KeyEvent.KEYCODE_VOLUME_UP);
		Phone.key(test.get(), KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(0, Sky_ctrl_drv.touchMode);
		test.pause().stop().destroy();
		assertEquals(1, Sky_ctrl_drv.touchMode);
		assertTrue(PhoneLog.take().contains("Sky_Ctrl_Touch_With_Arg(7101, 0)"));
	}

	@Test
	public void thePenTestShowsThePenAndStoresAnInsertThenARemoval() throws Exception {
		Phone.model("ef65s");
		Sky_ctrl_drv.touchPen = 1;
		// On ef65s with touchPen 1 the screen shows the pen status line, which starts as removed.
		Activity test = Phone.open(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Touch Test").intent);
		View view = ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(texts(draw(view)).contains("[Touch Pen check] Pen removed"));
		String pen = "DEVPATH=/devices/virtual/switch/touch_pen_detection";
		// An ON uevent on touch_pen_detection switches the text to inserted and touchMode to 0.
		// OFF switches the text back, sets touchMode 2 and logs a nand write of 60.
		ShadowUEventObserver.send(pen, "SWITCH_STATE=ON");
		assertTrue(texts(draw(view)).contains("[Touch Pen check] Pen Inserted"));
		assertEquals(0, Sky_ctrl_drv.touchMode);
		PhoneLog.take();
		ShadowUEventObserver.send(pen, "SWITCH_STATE=OFF");
		assertTrue(texts(draw(view)).contains("[Touch Pen check] Pen removed"));
		assertEquals(2, Sky_ctrl_drv.touchMode);
		assertTrue(PhoneLog.take().contains("Access_nand_int_value(0x10007001, 60, 1)"));
	}

	/**
	 * Down time and event time share one uptime value, with meta state 0. The event goes straight
	 * to the view, not through the window.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Draws onto a fresh 480x800 canvas on every call, so the returned history holds only that
	 * frame's draw calls.
	 */
	private static ShadowLegacyCanvas draw(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/**
	 * Collects each drawText string in the order it was drawn.
	 */
	private static List<String> texts(ShadowLegacyCanvas canvas) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}
}
