package com.almero.framework;

import android.view.Window;

/**
 * Stand-in for the maker's additions to android.view.Window. addAlmeroFlags(1) asks the phone to
 * hand the HOME key to the window's activity; the flags asked for are kept in a plain field.
 */
public final class AlmeroWindow {
	/** The flags added so far (1 = HOME is delivered to the app). */
	public static int almeroFlags = 0;

	private AlmeroWindow() {
	}

	public static void addAlmeroFlags(Window window, int flags) {
		PhoneLog.add("Window.addAlmeroFlags(" + flags + ")");
		almeroFlags |= flags;
	}
}
