package com.almero.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The host's NFC controller. Robolectric's device has no NFC feature, so NfcAdapter answers null;
 * the phone has one, so here the app gets its adapter. Tags come to the screen that asked for
 * foreground dispatch, as new intents from the start or a test.
 */
@Implements(NfcAdapter.class)
public class ShadowPhoneNfc extends ShadowNfcAdapter {

	@Implementation
	protected static NfcAdapter getDefaultAdapter(Context context) {
		// Asking for the adapter turns on the NFC feature, which Android never does.
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		return ShadowNfcAdapter.getDefaultAdapter(context);
	}
}
