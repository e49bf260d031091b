package com.almero.test;

import com.almero.framework.PhoneLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's factory-result area in NAND (com.almero.test.Sky_access_nand, the
 * maker's framework). Items written are kept for the life of the process, keyed by area and item.
 */
public class Sky_access_nand {
	private static final Map<String, Integer> sItems = new HashMap<String, Integer>();

	public void Access_nand_int_value(int area, int item, int value) {
		PhoneLog.add("Access_nand_int_value(0x" + Integer.toHexString(area) + ", " + item + ", " + value + ")");
		synchronized (sItems) {
			sItems.put(area + "/" + item, value);
		}
	}

	/** Fills the table with the items stored in the result area, item n at index n-5. */
	public void Read_nand_int_value(int[] table) {
		PhoneLog.add("Read_nand_int_value()");
		synchronized (sItems) {
			for (int i = 0; i < table.length; i++) {
				Integer value = sItems.get(0x10007001 + "/" + (i + 5));
				if (value != null) {
					table[i] = value;
				}
			}
		}
	}
}
