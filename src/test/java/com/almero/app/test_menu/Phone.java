/*
 * Helpers the tests share to play the phone's part. They dial a hidden code by handing the
 * secret-code broadcast straight to the manifest's receivers, and open the activity that a dial or
 * tap started through Robolectric's controller. They also tap list rows by their text, press keys,
 * touch views, and read texts, colours and NAND items. Most actions idle the main looper
 * afterwards, so posted work has run before a test checks anything. Started activities are taken
 * from the application's or the screen's shadow queue, so each tap consumes its own start.
 */
package com.almero.app.test_menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemProperties;

/** The phone's part in the tests: the dialer, the model and the activity starts. */
public final class Phone {
	private Phone() {
	}

	/**
	 * The product name stays overridden for the rest of the test, and later calls replace it.
	 */
	public static void model(String name) {
		ShadowSystemProperties.override("ro.build.product", name);
	}

	/** Delivers a broadcast to each receiver that the manifest declares for it. */
	public static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.FACTORY_TEST");
		// Receivers are created by class name and called directly instead of through
		// sendBroadcast, so each one needs an accessible no-argument constructor.
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dials a hidden code and returns the activity intent that it started, or null. */
	public static Intent dial(String code) throws Exception {
		deliver(new Intent("android.provider.Telephony.SECRET_CODE",
				Uri.parse("android_hidden_code://" + code)));
		// Consumes the start from the application's queue, giving null when the code started
		// nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the list row that shows a text, as a finger would. */
	public static void tap(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), text)) {
				// Selecting the row first brings it into view, so getChildAt can find it. The
				// child index is the position minus the first visible position: position 12 with
				// 10 first visible is child 2.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row in the adapter matches the text.
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the row of a screen's list that shows a text; returns the activity intent it started, or null. */
	public static Intent tap(Activity screen, String text) {
		tap(list(screen.getWindow().getDecorView()), text);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Searches depth first and returns the first ListView among the children before testing the
	 * view itself. It returns null when there is none.
	 */
	private static ListView list(View view) {
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = list(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return view instanceof ListView ? (ListView) view : null;
	}

	/** The factory-result item that the app reads from NAND, or -1 when none was written. */
	public static int nand(int item) {
		// The table is sized item - 4 and filled with -1, so any slot the read leaves alone
		// reports -1. Item 7 gives a three-slot table and returns slot 2, and any item below 5
		// throws.
		int[] table = new int[item - 4];
		java.util.Arrays.fill(table, -1);
		new com.almero.test.Sky_access_nand().Read_nand_int_value(table);
		return table[item - 5];
	}

	/** Runs what the main thread has due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a screen's TextView. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses and releases a key on a screen, as the phone delivers it. */
	public static void key(Activity activity, int code) {
		// The two-argument KeyEvent has repeat count 0 and no long-press flag, so it arrives as a
		// plain short press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text colour of the list row that shows a text. */
	public static int color(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (shows(row, text)) {
				// Unlike tap, which matches any TextView, this needs the matching row to contain a
				// TextView with the id text1.
				return ((TextView) row.findViewById(R.id.text1)).getCurrentTextColor();
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			// Matches the exact text of a TextView anywhere in the row, searched depth first.
			return text.contentEquals(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Creates, starts and resumes the activity that an intent names. */
	public static <T extends Activity> T open(Intent intent) throws Exception {
		return Phone.<T>start(intent).get();
	}

	/** Creates, starts and resumes the activity that an intent names, and hands its lifecycle on. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		// The class comes from the intent's component, so a null intent or one without a component
		// throws. setup then runs the activity through create, start, resume and visible.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands a view one touch event at (x, y), as the panel would. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both the current uptime, so the event reads as just
		// begun.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps the row of a screen's list that shows a text; returns the activity it started, with its request code. */
	public static IntentForResult tapForResult(Activity screen, String text) {
		tap(list(screen.getWindow().getDecorView()), text);
		// Reads the start from this screen's shadow, which records startActivityForResult calls
		// together with their request codes.
		return shadowOf(screen).getNextStartedActivityForResult();
	}
}
