package com.almero.host;

import android.os.UEventObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's kernel uevents. Robolectric has no UEventObserver (its native thread would spin),
 * so observers are kept here and send() hands them a uevent, as the kernel would, when the
 * message holds the string they observe. A switch's uevent also sets its state node
 * (ShadowFileUtils).
 */
@Implements(UEventObserver.class)
public class ShadowUEventObserver {
	private static final Map<UEventObserver, List<String>> sObservers =
			new LinkedHashMap<UEventObserver, List<String>>();

	@RealObject
	private UEventObserver mReal;

	@Implementation
	protected final void startObserving(String match) {
		synchronized (sObservers) {
			List<String> matches = sObservers.get(mReal);
			if (matches == null) {
				matches = new ArrayList<String>();
				sObservers.put(mReal, matches);
			}
			// Null or empty matches are stored here without the IllegalArgumentException Android
			// throws for them.
			matches.add(match);
		}
	}

	@Implementation
	protected final void stopObserving() {
		synchronized (sObservers) {
			sObservers.remove(mReal);
		}
	}

	/** Sends a uevent made of KEY=VALUE pairs to each observer whose match it holds. */
	public static void send(String... keyValues) {
		StringBuilder message = new StringBuilder();
		String devPath = null;
		String switchState = null;
		for (String keyValue : keyValues) {
			message.append(keyValue).append('\0');
			if (keyValue.startsWith("DEVPATH=")) {
				devPath = keyValue.substring("DEVPATH=".length());
			} else if (keyValue.startsWith("SWITCH_STATE=")) {
				switchState = keyValue.substring("SWITCH_STATE=".length());
			}
		}
		if (devPath != null && switchState != null) {
			ShadowFileUtils.setNode("/sys" + devPath + "/state", switchState);
		}
		List<UEventObserver> targets = new ArrayList<UEventObserver>();
		synchronized (sObservers) {
			for (Map.Entry<UEventObserver, List<String>> entry : sObservers.entrySet()) {
				for (String match : entry.getValue()) {
					if (message.indexOf(match) >= 0) {
						targets.add(entry.getKey());
						break;
					}
				}
			}
		}
		for (UEventObserver observer : targets) {
			// Called on the sender's thread before send returns, where Android calls onUEvent on
			// its own observer thread.
			observer.onUEvent(new UEventObserver.UEvent(message.toString()));
		}
	}
}
