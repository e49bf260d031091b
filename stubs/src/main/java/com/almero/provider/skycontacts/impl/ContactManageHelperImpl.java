package com.almero.provider.skycontacts.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.almero.framework.PhoneLog;
import com.almero.provider.skycontacts.ContactEntry;
import com.almero.provider.skycontacts.ContactManageHelper;

/**
 * Stand-in for the phone's contacts helper implementation (the maker's framework): inserts a raw
 * contact and its data rows into the contacts provider.
 */
public class ContactManageHelperImpl implements ContactManageHelper {
	private final ContentResolver mResolver;

	public ContactManageHelperImpl(Context context) {
		mResolver = context.getContentResolver();
	}

	public Uri insertContact(ContactEntry entry) {
		ContactEntryImpl contact = (ContactEntryImpl) entry;
		PhoneLog.add("insertContact(" + (contact.mRows.isEmpty() ? "" : contact.mRows.get(0).value) + ")");
		ContentValues raw = new ContentValues();
		raw.put(RawContacts.ACCOUNT_NAME, contact.mAccount == null ? null : contact.mAccount.name);
		raw.put(RawContacts.ACCOUNT_TYPE, contact.mAccount == null ? null : contact.mAccount.type);
		Uri uri = mResolver.insert(RawContacts.CONTENT_URI, raw);
		if (uri == null) {
			return null;
		}
		for (ContactEntry.Entry row : contact.mRows) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(uri));
			values.put(Data.MIMETYPE, row.mimeType);
			values.put(Data.DATA1, row.value);
			if (mResolver.insert(Data.CONTENT_URI, values) == null) {
				return null;
			}
		}
		return uri;
	}
}
