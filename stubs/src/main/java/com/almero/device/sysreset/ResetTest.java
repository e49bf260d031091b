/*
 * All state is static and survives across instances and tests until changed, and each method logs
 * its call before acting.
 */
package com.almero.device.sysreset;

import com.almero.framework.PhoneLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone's reset and dump service (com.almero.device.sysreset.ResetTest, the
 * maker's framework). A requested reset is not carried out. The counters, switches and
 * log files are plain fields, starting at a phone that has recorded nothing.
 */
public class ResetTest {
	public void ReqSwReset(int type) {
		PhoneLog.add("ReqSwReset(" + type + ")");
	}

	/** Power-on counts: slot 0 the total, 1-9 by reason, 10-12 the last three reason codes. */
	public static final int[] resetCounts = new int[13];
	/** Software reset counts by reset type. */
	public static final Map<Integer, Integer> swResetCounts = new HashMap<Integer, Integer>();
	/** Files on the phone's log partition. */
	public static int logFiles = 0;
	public static int ramDump = 0;
	public static int usbDump = 0;
	/** SSR states by their get command (0 modem, 2 dump, 20 notification). */
	public static final Map<Integer, Integer> ssrStates = new HashMap<Integer, Integer>();
	/** The user dump mode: 22 disabled, 23 core dump, 25 user RAM dump, 26 framework reset RAM dump. */
	public static int userDumpMode = 22;

	public int GetResetCount(int slot) {
		PhoneLog.add("GetResetCount(" + slot + ")");
		return resetCounts[slot];
	}

	public void InitResetCount() {
		PhoneLog.add("InitResetCount()");
		Arrays.fill(resetCounts, 0);
	}

	public int GetSwResetCount(int type) {
		PhoneLog.add("GetSwResetCount(" + type + ")");
		Integer count = swResetCounts.get(type);
		return count == null ? 0 : count;
	}

	/** Request 1 moves the log files to the SD card, 7 deletes them: 0 done, -6 no log file. */
	public int SaveErrLog(int cmd, int request) {
		PhoneLog.add("SaveErrLog(0x" + Integer.toHexString(cmd) + ", " + request + ")");
		if (request == 7) {
			logFiles = 0;
			return 0;
		}
		if (logFiles == 0) {
			return -6;
		}
		logFiles = 0;
		return 0;
	}

	public int GetEnableRAMDump(int item) {
		PhoneLog.add("GetEnableRAMDump(" + item + ")");
		return ramDump;
	}

	public int GetEnableUSBDump(int item) {
		PhoneLog.add("GetEnableUSBDump(" + item + ")");
		return usbDump;
	}

	public int SetEnableRAMDump(int enable) {
		PhoneLog.add("SetEnableRAMDump(" + enable + ")");
		ramDump = enable;
		return 0;
	}

	public int SetEnableUSBDump(int enable) {
		PhoneLog.add("SetEnableUSBDump(" + enable + ")");
		usbDump = enable;
		return 0;
	}

	/** An even command reads a state, the odd one after it sets that state. */
	public int SSRCmdRequest(int cmd, int arg) {
		PhoneLog.add("SSRCmdRequest(" + cmd + ", " + arg + ")");
		// SSRCmdRequest(3, 1) stores 1 under command 2, so a later SSRCmdRequest(2, 0) returns 1;
		// a state never set reads 0.
		if (cmd % 2 == 1) {
			ssrStates.put(cmd - 1, arg);
			return 0;
		}
		Integer state = ssrStates.get(cmd);
		return state == null ? 0 : state;
	}

	/** 21 reads the user dump mode, 20 sets it. */
	public int LogSetMode(int cmd, int mode) {
		PhoneLog.add("LogSetMode(" + cmd + ", " + mode + ")");
		if (cmd == 20) {
			userDumpMode = mode;
			return 0;
		}
		return userDumpMode;
	}
}
