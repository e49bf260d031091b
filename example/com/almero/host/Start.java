/*
 * Runs the single JUnit method Session.run under JUnitCore and hands it an optional commands file
 * name through the start.commands system property. After the run it prints each failure's trace to
 * standard error and exits with 0 on success or 1 otherwise.
 */
package com.almero.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the app under Robolectric, which stands in for the phone, with the commands of
 * the file named on the command line, or of standard input (see Session).
 */
public final class Start {
	private Start() {
	}

	public static void main(String[] args) {
		if (args.length > 0) {
			// Only the first argument is used; with none, the property stays unset.
			System.setProperty("start.commands", args[0]);
		}
		// A spinner pick is reported once, when the spinner lays it out, as on a phone (Robolectric's
		// shadow would report it a second time).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Result result = new JUnitCore().run(Request.method(Session.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
