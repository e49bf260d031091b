package com.almero.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's SMS and contacts providers, which the host has and Robolectric lacks. On first use
 * of content://sms or content://com.android.contacts a provider is attached that keeps the rows
 * in a database: the messages in table sms (content://sms/inbox holds those of type 1), the
 * contacts in the tables raw_contacts and data.
 */
@Implements(ContentResolver.class)
public class ShadowPhoneProviders extends ShadowContentResolver {
	/** The provider last attached for each authority; one that Robolectric has let go is closed. */
	private static final Map<String, PhoneProvider> sAttached = new HashMap<String, PhoneProvider>();

	@Implementation
	protected Uri insert(Uri url, ContentValues values) {
		PhoneProvider provider = attach(url);
		return provider != null ? provider.insert(url, values) : super.insert(url, values);
	}

	@Implementation
	protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		PhoneProvider provider = attach(uri);
		return provider != null ? provider.query(uri, projection, selection, selectionArgs, sortOrder)
				: super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	/** The phone's provider for the uri's authority, attached on first use; null for others. */
	private static PhoneProvider attach(Uri uri) {
		String authority = uri.getAuthority();
		ContentProvider attached = getProvider(uri);
		if (attached != null) {
			return attached instanceof PhoneProvider ? (PhoneProvider) attached : null;
		}
		PhoneProvider provider;
		if ("sms".equals(authority)) {
			provider = new PhoneProvider("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT,"
					+ " date INTEGER, read INTEGER DEFAULT 0, type INTEGER)");
		} else if ("com.android.contacts".equals(authority)) {
			provider = new PhoneProvider("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT,"
					+ " account_type TEXT, deleted INTEGER DEFAULT 0)",
					"CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
		} else {
			return null;
		}
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		registerProviderInternal(authority, provider);
		PhoneProvider old = sAttached.put(authority, provider);
		if (old != null) {
			old.mDb.close();
		}
		return provider;
	}

	/** Rows of one provider: the table is the uri's first segment, or sms for content://sms. */
	static class PhoneProvider extends ContentProvider {
		private final String[] mSchema;
		private SQLiteDatabase mDb;

		PhoneProvider(String... schema) {
			mSchema = schema;
		}

		@Override
		public boolean onCreate() {
			// Rows live in an in-memory database, so they last only while this provider stays
			// attached, unlike the phone's stored messages and contacts.
			mDb = SQLiteDatabase.create(null);
			for (String table : mSchema) {
				mDb.execSQL(table);
			}
			return true;
		}

		private static boolean isSms(Uri uri) {
			return "sms".equals(uri.getAuthority());
		}

		private static boolean isInbox(Uri uri) {
			return isSms(uri) && "inbox".equals(uri.getLastPathSegment());
		}

		private static String table(Uri uri) {
			return isSms(uri) ? "sms" : uri.getPathSegments().get(0);
		}

		/** content://sms/inbox selects the messages of type 1. */
		private static String where(Uri uri, String selection) {
			if (isInbox(uri)) {
				return DatabaseUtils.concatenateWhere("type = 1", selection);
			}
			return selection;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues row = new ContentValues(values);
			if (isInbox(uri)) {
				row.put("type", 1);
			}
			long id = mDb.insert(table(uri), "_id", row);
			return id < 0 ? null : ContentUris.withAppendedId(uri, id);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			return mDb.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		}

		/** The app neither updates nor deletes rows. */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Always 0 with no row changed, unlike Android's SMS and contacts providers, which
			// update the matching rows and return their count.
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			// Deletes nothing and returns 0, where Android's providers remove the matching rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			// Always null, where Android's providers give a MIME type for their uris.
			return null;
		}
	}
}
