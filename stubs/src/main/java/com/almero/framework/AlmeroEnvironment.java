package com.almero.framework;

import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the maker's additions to android.os.Environment: the second, removable SD card,
 * mounted beside the first storage. Its state and what the storages measure are plain fields.
 */
public final class AlmeroEnvironment {
	/** The first storage's free space and the card's size, in 4096-byte blocks (1 GB, 8 GB). */
	public static int freeBlocks = 262144;
	public static int secondStorageBlocks = 2097152;
	public static String secondStorageState = Environment.MEDIA_MOUNTED;

	private AlmeroEnvironment() {
	}

	public static File get2ndExternalStorageDirectory() {
		File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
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
