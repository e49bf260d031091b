package com.almero.test;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's storage detection counter (com.almero.test.ExtStorageTest, the maker's
 * framework): how often the driver has detected each storage, 0 the eMMC and 1 the microSD card.
 */
public class ExtStorageTest {
	public static final int[] detectionCounts = new int[2];

	public int GetDetectionCnt(int device) {
		PhoneLog.add("GetDetectionCnt(" + device + ")");
		return detectionCounts[device];
	}

	public void SetDetectionCnt(int device, int count) {
		PhoneLog.add("SetDetectionCnt(" + device + ", " + count + ")");
		detectionCounts[device] = count;
	}
}
