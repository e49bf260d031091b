package com.almero.framework;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the maker's additions to android.os.Environment: the second, removable SD card.
 * Its place and state are plain fields; by default it is mounted beside the first storage.
 */
public final class AlmeroEnvironment {
	/** The card's folder; null means beside the first storage, as "sdcard1". */
	public static File secondStorage = null;
	public static String secondStorageState = Environment.MEDIA_MOUNTED;

	private AlmeroEnvironment() {
	}

	public static File get2ndExternalStorageDirectory() {
		File card = secondStorage != null ? secondStorage
				: new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
		if (Environment.MEDIA_MOUNTED.equals(secondStorageState)) {
			// A mounted card's folder is there.
			card.mkdirs();
		}
		return card;
	}

	public static String get2ndExternalStorageState() {
		return secondStorageState;
	}
}
