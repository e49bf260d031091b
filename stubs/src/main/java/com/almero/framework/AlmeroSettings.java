package com.almero.framework;

/**
 * Stand-in for the Settings names of the old platform that SDK 35 no longer holds.
 */
public final class AlmeroSettings {
	private AlmeroSettings() {
	}

	public static final class Secure {
		public static final String BLUETOOTH_HCI_LOG = "bluetooth_hci_log";

		private Secure() {
		}
	}
}
