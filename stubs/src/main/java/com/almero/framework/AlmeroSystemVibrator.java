package com.almero.framework;

import android.os.SystemVibrator;
import android.os.VibrationEffect;

/**
 * Stand-in for the maker's addition to android.os.SystemVibrator: vibrate(ms, intensity), with
 * intensity 1..10. It keeps the intensity asked for and hands the vibration on to the platform
 * vibrator as a one-shot effect of the matching amplitude.
 */
public final class AlmeroSystemVibrator {
	/** The intensity of the last vibration asked for (1-10), or 0. */
	public static int intensity = 0;

	private AlmeroSystemVibrator() {
	}

	public static void vibrate(SystemVibrator vibrator, long milliseconds, int level) {
		PhoneLog.add("SystemVibrator.vibrate(" + milliseconds + ", " + level + ")");
		intensity = level;
		vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, Math.min(255, Math.max(1, level * 255 / 10))));
	}
}
