package com.almero.framework;

import android.view.MotionEvent;
import android.view.Window;

/**
 * Stand-in for the maker's additions to android.view.Window: the flags that ask the phone to hand
 * the HOME key to the window's activity, the rear touch panel's callback (the phone hands it the
 * panel's touches; here a test or host may call it), each kept in a plain field, and the finger
 * key switch.
 */
public final class AlmeroWindow {
	public static RearCallback rearCallback;
	/** The flags added so far (1 = HOME is delivered to the app). */
	public static int almeroFlags = 0;

	private AlmeroWindow() {
	}

	public interface RearCallback {
		boolean onTouchDown(MotionEvent ev);

		boolean onTouchUp(MotionEvent ev);

		boolean onScratchEvent(MotionEvent e1, MotionEvent e2);

		boolean onRearTouchEvent(MotionEvent ev);

		void onLongPressWithGyroscope(MotionEvent ev);

		void onLongPress(MotionEvent ev);

		boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocityY);

		boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocityX);

		boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX);

		boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocityY);

		boolean onDoubleTap(MotionEvent e);
	}

	public static void setRearCallback(Window window, RearCallback callback) {
		PhoneLog.add("Window.setRearCallback(" + (callback != null) + ")");
		rearCallback = callback;
	}

	public static void setFingerKeyEnable(Window window, boolean enable) {
		PhoneLog.add("Window.setFingerKeyEnable(" + enable + ")");
	}

	public static void addAlmeroFlags(Window window, int flags) {
		PhoneLog.add("Window.addAlmeroFlags(" + flags + ")");
		almeroFlags |= flags;
	}
}
