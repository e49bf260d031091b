package com.almero.test.SensorTest;

import android.os.SystemProperties;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's sensor-hub tests com.almero.test.SensorTest.SensorTest (the maker's
 * framework). What the sensors would report comes from the public fields, which start at a
 * healthy idle phone's values. The accelerometer calibration keeps the offsets it takes and
 * publishes them with its result in persist.sns.accel_cal, as "offset0 offset1 offset2 result
 * error applyResult applyError" (offsets in Q16).
 */
public class SensorTest {
	public enum DataType {
		PRIMARY
	}

	public enum TestType {
		SELFTEST
	}

	/** Self-test results of the gyroscope and the gesture sensor: 0 pass, -12 busy, else failed. */
	public static int gyroSelfTest = 0;
	public static int gestureSelfTest = 0;
	/** The offsets (Q16) that the accelerometer shows at calibration, and its error (0 none). */
	public static int accelOffset0 = 0;
	public static int accelOffset1 = 0;
	public static int accelOffset2 = 0;
	public static int accelCalibError = 0;

	private static int[] sCalibrated = new int[3];
	private static int sCalibResult = 0;
	private static int sCalibError = 0;

	public static int runSensorTest(SensorID id, DataType dataType, TestType testType,
			boolean first, boolean second) {
		PhoneLog.add("SensorTest.runSensorTest(" + id.type + ", " + id.index + ", " + dataType + ", "
				+ testType + ", " + first + ", " + second + ")");
		return id.type == SensorID.SensorType.GYRO ? gyroSelfTest : gestureSelfTest;
	}

	/** Calibrates the accelerometer; 0 = success. */
	public static int runAccelCalib() {
		PhoneLog.add("SensorTest.runAccelCalib()");
		sCalibError = accelCalibError;
		sCalibResult = accelCalibError == 0 ? 0 : -1;
		if (sCalibResult == 0) {
			sCalibrated = new int[] { accelOffset0, accelOffset1, accelOffset2 };
		}
		runAccelCalibResult();
		return sCalibResult;
	}

	/** Publishes the last calibration in persist.sns.accel_cal. */
	public static void runAccelCalibResult() {
		PhoneLog.add("SensorTest.runAccelCalibResult()");
		SystemProperties.set("persist.sns.accel_cal", sCalibrated[0] + " " + sCalibrated[1] + " "
				+ sCalibrated[2] + " " + sCalibResult + " " + sCalibError + " 0 0");
	}
}
