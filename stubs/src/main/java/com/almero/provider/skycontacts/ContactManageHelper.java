package com.almero.provider.skycontacts;

import android.net.Uri;

/**
 * Stand-in for the phone's contacts helper (com.almero.provider.skycontacts, the maker's
 * framework). The phone hands out its implementation by name, as impl.ContactManageHelperImpl.
 */
public interface ContactManageHelper {
	/** Inserts the contact into the contacts provider: its raw contact's uri, or null on failure. */
	Uri insertContact(ContactEntry entry);
}
