package com.almero.device.wifi;

import com.almero.framework.PhoneLog;

/**
 * Stand-in for the phone's Wi-Fi RF test driver (com.almero.device.wifi.SkyWifiTest, the maker's
 * framework). Each setting written goes to PhoneLog; what the chip would measure on receive (RSSI
 * and the packet counts) are plain fields, at an idle phone's values (nothing received) until the
 * start or a test sets them.
 */
public class SkyWifiTest {
	public static int rssi = -100;
	public static int totalPackets = 0;
	public static int macPackets = 0;
	public static int errorPackets = 0;

	public void initWIFI() {
		PhoneLog.add("initWIFI()");
	}

	public void finalizeWIFI() {
		PhoneLog.add("finalizeWIFI()");
	}

	public void Tx_parameter_1(int bond) {
		PhoneLog.add("Tx_parameter_1(" + bond + ")");
	}

	public void Tx_parameter_2(int txFrame, int txPayload, int txSpacing) {
		PhoneLog.add("Tx_parameter_2(" + txFrame + ", " + txPayload + ", " + txSpacing + ")");
	}

	public void turnOnTx(int channel, int power, int rate) {
		PhoneLog.add("turnOnTx(" + channel + ", " + power + ", " + rate + ")");
	}

	public void turnOffTx() {
		PhoneLog.add("turnOffTx()");
	}

	public void turnOn_waveform_tx(int channel, int power, int bond) {
		PhoneLog.add("turnOn_waveform_tx(" + channel + ", " + power + ", " + bond + ")");
	}

	public void turnOff_waveform_tx() {
		PhoneLog.add("turnOff_waveform_tx()");
	}

	public void turnOnRx() {
		PhoneLog.add("turnOnRx()");
	}

	public void turnOffRx() {
		PhoneLog.add("turnOffRx()");
	}

	public void Rx_parameter(int bond, int channel) {
		PhoneLog.add("Rx_parameter(" + bond + ", " + channel + ")");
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
