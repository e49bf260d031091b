package com.almero.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a class of the phone: the record of what the app asks of the stand-ins in stubs/, one line a
 * call, which the start prints after each command and the tests read.
 */
public final class PhoneLog {
	private static final List<String> sCalls = new ArrayList<String>();

	private PhoneLog() {
	}

	public static synchronized void add(String call) {
		sCalls.add(call);
	}

	/** Returns the calls recorded since the last take and forgets them. */
	public static synchronized List<String> take() {
		List<String> calls = new ArrayList<String>(sCalls);
		sCalls.clear();
		return calls;
	}
}
