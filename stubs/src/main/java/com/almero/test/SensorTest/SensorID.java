package com.almero.test.SensorTest;

/**
 * Stand-in for the phone's sensor-hub id com.almero.test.SensorTest.SensorID (the maker's
 * framework): which sensor a test is run on.
 */
public class SensorID {
	public enum SensorType {
		GYRO, GST
	}

	public final SensorType type;
	public final int index;

	public SensorID(SensorType type, int index) {
		this.type = type;
		this.index = index;
	}
}
