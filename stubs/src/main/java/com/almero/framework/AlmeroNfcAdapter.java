package com.almero.framework;

import android.nfc.NfcAdapter;

/**
 * Stand-in for the maker's addition to android.nfc.NfcAdapter: almeroCtrlNfc sends a command to
 * the NFC controller and answers a status byte (0 ok, -1 the chip was asleep and is waking up)
 * followed by the payload. Command 1 reads the chip information, command 3 toggles the chip's
 * user-mode log.
 */
public final class AlmeroNfcAdapter {
	/** The chip information the controller reports, comma-separated. */
	public static String chipInfo = "Firmware 1.0, Hardware 1.0";
	/** Whether the controller sleeps; the next command wakes it and answers -1. */
	public static boolean asleep = false;
	public static boolean userLog = false;

	private AlmeroNfcAdapter() {
	}

	public static byte[] almeroCtrlNfc(NfcAdapter adapter, int cmd, byte[] data) {
		PhoneLog.add("NfcAdapter.almeroCtrlNfc(" + cmd + ")");
		if (asleep) {
			asleep = false;
			return new byte[] { -1 };
		}
		switch (cmd) {
		case 1:
			byte[] info = chipInfo.getBytes();
			byte[] answer = new byte[info.length + 1];
			System.arraycopy(info, 0, answer, 1, info.length);
			return answer;
		case 3:
			userLog = !userLog;
			return new byte[] { 0 };
		default:
			return null;
		}
	}
}
