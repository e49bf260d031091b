/*
 * Tests the Phone Book Test and Contacts Restore (AS) screens of the 8378522 menu against
 * Robolectric's contacts provider and power manager. contacts() and addContacts() count and seed
 * raw contacts, so that a test can set up the phone book's fill level before opening the screen.
 * The fill runs on a worker thread that posts back to the main looper. For that reason create(),
 * and the cancel test, poll with short sleeps and idle the looper until the screen finishes. The
 * restore test supplies a backup file, then answers the app's start broadcast with a success
 * broadcast of its own.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static com.almero.app.test_menu.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Phone book test and Contacts Restore (AS). */
@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

	/**
	 * Counts every raw contact. It also serves to attach the provider before the first insert.
	 */
	private static int contacts() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(RawContacts.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private static void addContacts(int count) {
		// Empty rows are enough, because only the number of raw contacts matters to the screen.
		ContentValues[] rows = new ContentValues[count];
		for (int i = 0; i < count; i++) {
			rows[i] = new ContentValues();
		}
		contacts(); // attaches the phone's contacts provider
		RuntimeEnvironment.getApplication().getContentResolver().bulkInsert(RawContacts.CONTENT_URI, rows);
	}

	private static Activity menuRow(String row) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), row));
	}

	/** Taps Create and lets the worker run until the screen finishes. */
	private static void create(Activity screen) throws Exception {
		screen.findViewById(R.id.create).performClick();
		idle();
		// The cap is 3000 rounds of 10 ms, about 30 s. A stuck worker then fails the assertions
		// instead of hanging the run, and each idle() delivers the worker's posts to the main
		// thread.
		for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void phoneBookFillsTheContactsUpToTheCount() throws Exception {
		// With 1990 already present, Create should add 10 and stop at 2000. That is why the
		// progress dialog ends at 10.
		addContacts(1990);
		Activity screen = menuRow("Phone Book Test");
		assertEquals("The phone book holds 1990 contacts. Create test contacts up to 2000?", text(screen, R.id.emptyText));
		create(screen);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(2000, contacts());
		assertEquals(10, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
	}

	@Test
	public void phoneBookIsFullAtTheCount() throws Exception {
		// At 2000 the screen reports itself full and disables Create.
		addContacts(2000);
		Activity screen = menuRow("Phone Book Test");
		assertEquals("The phone book holds 2000 contacts: it is full.", text(screen, R.id.emptyText));
		assertFalse(screen.findViewById(R.id.create).isEnabled());
	}

	@Test
	public void phoneBookCancelStopsTheFill() throws Exception {
		Activity screen = menuRow("Phone Book Test");
		screen.findViewById(R.id.create).performClick();
		// One task at a time until the dialog shows: idle() would also run the worker's progress
		// posts for as long as it makes them, and the fill could end before Cancel is tapped.
		while (ShadowDialog.getLatestDialog() == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The same bounded wait as in create(), this time for the cancelled fill to finish the
		// screen.
		for (int i = 0; i < 3000 && !screen.isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// Fewer than 2000 contacts shows the fill stopped before reaching its target.
		assertTrue(contacts() < 2000);
	}

	@Test
	public void contactsRestoreWithoutBackupSaysSo() throws Exception {
		Activity screen = menuRow("Contacts Restore (AS)");
		// With no backup file, the screen explains why and keeps Restore disabled.
		assertEquals("The contacts cannot be restored.", text(screen, R.id.message));
		assertEquals("(no backup)", text(screen, R.id.notice));
		assertFalse(screen.findViewById(R.id.restore).isEnabled());
	}

	@Test
	public void contactsRestoreRestoresAndReboots() throws Exception {
		// An empty file at bcdb/contacts2.db on external storage is enough for the screen to offer
		// Restore.
		File backup = new File(Environment.getExternalStorageDirectory(), "bcdb/contacts2.db");
		backup.getParentFile().mkdirs();
		backup.createNewFile();
		Activity screen = menuRow("Contacts Restore (AS)");
		screen.findViewById(R.id.restore).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Restoring the contacts…", text(screen, R.id.message));
		// The first broadcast the app sends must carry the data "restore:start".
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("restore:start", start.getDataString());
		// Plays the reply that the app waits for. A "restore:success" answer must lead to exactly
		// one reboot.
		screen.sendBroadcast(new Intent("android.sky.intent.action.CONTACTS_BACKUP", Uri.parse("restore:success")));
		idle();
		PowerManager power = (PowerManager) screen.getSystemService(Context.POWER_SERVICE);
		assertEquals(1, shadowOf(power).getTimesRebooted());
	}
}
