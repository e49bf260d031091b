package com.almero.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as the phone does it: a thread of the app's own sleeps for that long. The
 * main thread keeps Robolectric's clock (its sleep moves the clock on at once).
 */
@Implements(SystemClock.class)
public class ShadowWorkerSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt cuts the sleep short, where Android sleeps the full time anyway.
			Thread.currentThread().interrupt();
		}
	}
}
