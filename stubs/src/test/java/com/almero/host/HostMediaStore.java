package com.almero.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almero.framework.AlmeroEnvironment;
import com.almero.framework.PhoneLog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media storage, which Robolectric lacks: the external storage mounted with free
 * space, and the media provider, which keeps the rows inserted into it and opens each row's file
 * at its _data path, writing both to PhoneLog. The tests and the start call install().
 */
public class HostMediaStore extends ContentProvider {
	private final List<ContentValues> mRows = new ArrayList<ContentValues>();

	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		measure();
		Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Hands StatFs the storages' blocks that AlmeroEnvironment's fields give, as set so far. */
	public static void measure() {
		int free = AlmeroEnvironment.freeBlocks;
		int card = AlmeroEnvironment.secondStorageBlocks;
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), free, free, free);
		ShadowStatFs.registerStats(AlmeroEnvironment.get2ndExternalStorageDirectory(), card, card, card);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		PhoneLog.add("MediaStore insert " + values.getAsString(MediaStore.MediaColumns.DATA));
		ContentValues row = new ContentValues(values);
		mRows.add(row);
		row.put(BaseColumns._ID, mRows.size());
		return ContentUris.withAppendedId(uri, mRows.size());
	}

	/** The row that uri names by its id, or every row. */
	private synchronized List<ContentValues> rows(Uri uri) {
		String id = uri.getLastPathSegment();
		if (!TextUtils.isDigitsOnly(id)) {
			return new ArrayList<ContentValues>(mRows);
		}
		return mRows.subList(Integer.parseInt(id) - 1, Integer.parseInt(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// selection, selectionArgs and sortOrder are ignored here, unlike Android's media
		// provider, which filters and sorts rows by them.
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows(uri)) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(rows(uri).get(0).getAsString(MediaStore.MediaColumns.DATA));
		PhoneLog.add("MediaStore open " + file + " " + mode);
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// This gives null for every uri, where Android's media provider gives the MIME type of the
		// rows named.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This answers 0 and changes nothing, while Android's media provider updates the matching
		// rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// This answers 0 and removes nothing, unlike Android's media provider.
		return 0;
	}
}
