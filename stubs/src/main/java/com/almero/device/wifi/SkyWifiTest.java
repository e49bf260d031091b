package com.almero.device.wifi;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's Wi-Fi RF test driver (com.almero.device.wifi.SkyWifiTest, the maker's
 * framework). Each setting written goes to PhoneLog, and all but the TX frame, payload and spacing
 * are kept in the public fields; what the chip would measure on receive (RSSI and the packet
 * counts) are plain fields, at an idle phone's values (nothing received) until the start or a
 * test sets them.
 */
public class SkyWifiTest {
	public static boolean initialized = false;
	/** 0 for 20 MHz, 1 for 40 MHz, 7 for 80 MHz. */
	public static int txBond = 0;
	public static boolean txOn = false;
	public static boolean waveformOn = false;
	public static boolean rxOn = false;
	public static int txChannel = 0;
	public static int txPower = 0;
	public static int txRate = 0;
	public static int rxBond = 0;
	public static int rxChannel = 0;
	public static int rssi = -100;
	public static int totalPackets = 0;
	public static int macPackets = 0;
	public static int errorPackets = 0;

	public void initWIFI() {
		PhoneLog.add("initWIFI()");
		initialized = true;
	}

	public void finalizeWIFI() {
		PhoneLog.add("finalizeWIFI()");
		initialized = false;
	}

	public void Tx_parameter_1(int bond) {
		PhoneLog.add("Tx_parameter_1(" + bond + ")");
		txBond = bond;
	}

	public void Tx_parameter_2(int txFrame, int txPayload, int txSpacing) {
		PhoneLog.add("Tx_parameter_2(" + txFrame + ", " + txPayload + ", " + txSpacing + ")");
	}

	public void turnOnTx(int channel, int power, int rate) {
		PhoneLog.add("turnOnTx(" + channel + ", " + power + ", " + rate + ")");
		txChannel = channel;
		txPower = power;
		txRate = rate;
		txOn = true;
	}

	public void turnOffTx() {
		PhoneLog.add("turnOffTx()");
		txOn = false;
	}

	public void turnOn_waveform_tx(int channel, int power, int bond) {
		PhoneLog.add("turnOn_waveform_tx(" + channel + ", " + power + ", " + bond + ")");
		txChannel = channel;
		txPower = power;
		txBond = bond;
		waveformOn = true;
	}

	public void turnOff_waveform_tx() {
		PhoneLog.add("turnOff_waveform_tx()");
		waveformOn = false;
	}

	public void turnOnRx() {
		PhoneLog.add("turnOnRx()");
		rxOn = true;
	}

	public void turnOffRx() {
		PhoneLog.add("turnOffRx()");
		rxOn = false;
	}

	public void Rx_parameter(int bond, int channel) {
		PhoneLog.add("Rx_parameter(" + bond + ", " + channel + ")");
		rxBond = bond;
		rxChannel = channel;
	}

	public int get_RSSI() {
		return rssi;
	}

	public int get_total_packets() {
		return totalPackets;
	}

	public int get_mac_packets() {
		return macPackets;
	}

	public int get_error_packets() {
		return errorPackets;
	}
}
