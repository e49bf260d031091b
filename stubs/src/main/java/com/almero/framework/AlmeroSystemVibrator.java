package com.almero.framework;

import android.os.SystemVibrator;
import android.os.VibrationEffect;

/**
 * Stand-in for the maker's addition to android.os.SystemVibrator: vibrate(ms, intensity), with
 * intensity 1..10. It hands the vibration on to the platform vibrator as a one-shot effect of the
 * matching amplitude.
 */
public final class AlmeroSystemVibrator {
	private AlmeroSystemVibrator() {
	}

	public static void vibrate(SystemVibrator vibrator, long milliseconds, int level) {
		PhoneLog.add("SystemVibrator.vibrate(" + milliseconds + ", " + level + ")");
		vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, Math.min(255, Math.max(1, level * 255 / 10))));
	}
}
