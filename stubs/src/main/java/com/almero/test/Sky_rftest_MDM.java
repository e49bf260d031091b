package com.almero.test;

import com.almero.framework.PhoneLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the modem's factory test mode (com.almero.test.Sky_rftest_MDM, the maker's
 * framework). Each setting written goes to PhoneLog; the mode, band and channels are kept
 * in the public fields. NV items are kept as little-endian bytes, and a read of an item never
 * written gives zeros. What the modem would measure or hold from calibration (the linearizer's
 * lin* values, calDone, internalCal, NV items) are plain fields, at an idle, uncalibrated phone's
 * values until the start or a test sets them.
 */
public class Sky_rftest_MDM {
	public static int sysMode = 5;
	public static int band = 0;
	public static int channel = 0;
	public static int lteChannel = 0;
	/** The LTE RX path: 1 RX0, 2 RX1, 3 both, with 4 added to turn the other off. */
	public static int lteRxPath = 3;
	/** What the linearizer gives for a TX power: the RGI, the PA bias and the PA range. */
	public static int linRgi = 0;
	public static int linPaBias = 0;
	public static int linPaRange = 0;
	public static int calDone = 0;
	public static int internalCal = 0;
	/** The NV items by number. */
	public static final Map<Integer, byte[]> nvItems = new HashMap<Integer, byte[]>();

	public void setSysMode_MDM(int mode) {
		PhoneLog.add("setSysMode_MDM(" + mode + ")");
		sysMode = mode;
	}

	public int isFTMMode_MDM() {
		return sysMode == 1 ? 1 : 0;
	}

	public void setCalState_MDM(int state) {
		PhoneLog.add("setCalState_MDM(" + state + ")");
	}

	public void setBand_MDM(int ftmBand, int rfSys) {
		PhoneLog.add("setBand_MDM(" + ftmBand + ", " + rfSys + ")");
		band = ftmBand;
	}

	public int getCurChan_MDM() {
		return channel;
	}

	public void setChan_MDM(int chan) {
		PhoneLog.add("setChan_MDM(" + chan + ")");
		channel = chan;
	}

	public void SetSecondaryChain_MDM(int chain) {
		PhoneLog.add("SetSecondaryChain_MDM(" + chain + ")");
	}

	public int[] getMultiLinData_MDM(int power, int rfSys) {
		return new int[] {linRgi, linPaBias, linPaRange};
	}

	public void setTxMode_MDM(int mode) {
		PhoneLog.add("setTxMode_MDM(" + mode + ")");
	}

	public void setWaveform_MDM(int type) {
		PhoneLog.add("setWaveform_MDM(" + type + ")");
	}

	public void setPaMode_MDM(int mode) {
		PhoneLog.add("setPaMode_MDM(" + mode + ")");
	}

	public void setPDM_MDM(int value) {
		PhoneLog.add("setPDM_MDM(" + value + ")");
	}

	public void setBurst_MDM() {
		PhoneLog.add("setBurst_MDM()");
	}

	public void lte_SetBand_MDM(int ftmBand) {
		PhoneLog.add("lte_SetBand_MDM(" + ftmBand + ")");
	}

	public void lte_SetBandWidth_MDM(int rxtx, int bw) {
		PhoneLog.add("lte_SetBandWidth_MDM(" + rxtx + ", " + bw + ")");
	}

	public int lte_GetCurChan_MDM() {
		return lteChannel;
	}

	public void lte_SetChan_MDM(int chan) {
		PhoneLog.add("lte_SetChan_MDM(" + chan + ")");
		lteChannel = chan;
	}

	public void lte_SetPaBiasOverride_MDM(int on) {
		PhoneLog.add("lte_SetPaBiasOverride_MDM(" + on + ")");
	}

	public void lte_SetPaBiasVal_MDM(int value) {
		PhoneLog.add("lte_SetPaBiasVal_MDM(" + value + ")");
	}

	public void lte_SetTxMode_MDM(int mode) {
		PhoneLog.add("lte_SetTxMode_MDM(" + mode + ")");
	}

	public void lte_SetWaveform_MDM(int type) {
		PhoneLog.add("lte_SetWaveform_MDM(" + type + ")");
	}

	public void lte_SetPaMode_MDM(int mode) {
		PhoneLog.add("lte_SetPaMode_MDM(" + mode + ")");
	}

	public void lte_SetPwrIndex_MDM(int index) {
		PhoneLog.add("lte_SetPwrIndex_MDM(" + index + ")");
	}

	/** 0 reads the LTE RX path; any other code is written as the new path. */
	public byte lte_RxPathControl_MDM(int cmd) {
		if (cmd != 0) {
			PhoneLog.add("lte_RxPathControl_MDM(" + cmd + ")");
			lteRxPath = cmd;
		}
		return (byte) lteRxPath;
	}

	public int checkCalDone_MDM() {
		return calDone;
	}

	public int CheckInternalCal_MDM() {
		return internalCal;
	}

	/** The first len bytes of an NV item. */
	public byte[] rf_nv_read_cmd_by_byte_MDM(int nv, int len) {
		synchronized (nvItems) {
			byte[] item = nvItems.get(nv);
			return Arrays.copyOf(item == null ? new byte[0] : item, len);
		}
	}

	public short[] rf_nv_read_cmd_by_short_MDM(int nv, int len) {
		byte[] b = rf_nv_read_cmd_by_byte_MDM(nv, len);
		short[] s = new short[len / 2];
		for (int i = 0; i < s.length; i++) {
			s[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
		}
		return s;
	}

	public int[] rf_nv_read_cmd_by_int_MDM(int nv, int len) {
		byte[] b = rf_nv_read_cmd_by_byte_MDM(nv, len);
		int[] v = new int[len / 4];
		for (int i = 0; i < v.length; i++) {
			for (int j = 3; j >= 0; j--) {
				v[i] = (v[i] << 8) | (b[4 * i + j] & 0xFF);
			}
		}
		return v;
	}

	/** Returns 0, the modem's "done" status. */
	public int rf_nv_write_cmd_by_byte_MDM(int nv, byte[] data) {
		PhoneLog.add("rf_nv_write_cmd_by_byte_MDM(" + nv + ", " + Arrays.toString(data) + ")");
		synchronized (nvItems) {
			nvItems.put(nv, data.clone());
		}
		return 0;
	}

	public int rf_nv_write_cmd_by_short_MDM(int nv, short[] data) {
		byte[] b = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			b[2 * i] = (byte) data[i];
			b[2 * i + 1] = (byte) (data[i] >> 8);
		}
		PhoneLog.add("rf_nv_write_cmd_by_short_MDM(" + nv + ", " + Arrays.toString(data) + ")");
		synchronized (nvItems) {
			nvItems.put(nv, b);
		}
		return 0;
	}
}
