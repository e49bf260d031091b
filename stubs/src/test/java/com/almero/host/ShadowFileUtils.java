package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The phone kernel's sysfs nodes that FileUtils reads, where a job needs one. The host has no
 * such files: the nodes here hold an idle phone's values, and a switch uevent (ShadowUEventObserver)
 * updates its switch's state node, as the kernel does. Other paths are read from the disk.
 */
@Implements(FileUtils.class)
public class ShadowFileUtils {
	private static final Map<String, String> sNodes = new HashMap<String, String>();

	static {
		reset();
	}

	@Implementation
	protected static String readTextFile(File file, int max, String ellipsis) throws IOException {
		synchronized (sNodes) {
			String node = sNodes.get(file.getPath());
			if (node != null) {
				// A node's value is given whole, with max and ellipsis ignored, where Android's
				// readTextFile cuts the text at max and adds the ellipsis.
				return node;
			}
		}
		return reflector(FileUtilsReflector.class).readTextFile(file, max, ellipsis);
	}

	/** Sets what a sysfs node reads. */
	public static void setNode(String path, String value) {
		synchronized (sNodes) {
			sNodes.put(path, value);
		}
	}

	public static void reset() {
		synchronized (sNodes) {
			sNodes.clear();
			// No OTG host device attached.
			sNodes.put("/sys/devices/virtual/switch/dev_configuration/state", "0");
		}
	}

	@ForType(FileUtils.class)
	interface FileUtilsReflector {
		@Static
		@Direct
		String readTextFile(File file, int max, String ellipsis) throws IOException;
	}
}
