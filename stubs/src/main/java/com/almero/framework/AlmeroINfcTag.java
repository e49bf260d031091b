package com.almero.framework;

import android.nfc.INfcTag;
import android.os.RemoteException;

/**
 * Stand-in for the old platform's INfcTag.close(int), which SDK 35 no longer holds: it closes the
 * NFC service's handle of a tag, so that the tag is discovered again. The call goes to
 * PhoneLog.
 */
public final class AlmeroINfcTag {
	private AlmeroINfcTag() {
	}

	public static void close(INfcTag tagService, int handle) throws RemoteException {
		// Only logged, while the platform's binder call closes the handle in the NFC service and
		// may throw RemoteException.
		PhoneLog.add("INfcTag.close(" + handle + ")");
	}
}
