package com.almero.framework;

import android.hardware.Camera;

/**
 * Stand-in for the maker's addition to android.hardware.Camera: CheckOISRunning starts the
 * driver's OIS self-test, whose report the driver writes into the camera's parameters
 * "ois-test-result", "ois-test-dx" and "ois-test-dy". The report comes from these fields; a phone
 * lying still reads 0 for each.
 */
public final class AlmeroCamera {
	public static String oisTestResult = "0";
	public static String oisTestDx = "0";
	public static String oisTestDy = "0";

	private AlmeroCamera() {
	}

	public static void CheckOISRunning(Camera camera) {
		PhoneLog.add("Camera.CheckOISRunning()");
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("ois-test-result", oisTestResult);
		parameters.set("ois-test-dx", oisTestDx);
		parameters.set("ois-test-dy", oisTestDy);
		camera.setParameters(parameters);
	}
}
