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

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSystemProperties;

/** The phone's part in the tests: the dialer, the model and the activity starts. */
public final class Phone {
	private Phone() {
	}

	public static void model(String name) {
		ShadowSystemProperties.override("ro.build.product", name);
	}

	/** Delivers a broadcast to each receiver that the manifest declares for it. */
	public static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.FACTORY_TEST");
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
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity that an intent names. */
	public static <T extends Activity> T open(Intent intent) throws Exception {
		return Phone.<T>start(intent).get();
	}

	/** Creates, starts and resumes the activity that an intent names, and hands its lifecycle on. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Taps the list row that shows the text and returns the activity intent that it started, or null. */
	public static Intent tap(Activity activity, String text) {
		ListView list = (ListView) find(activity.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) find(list.getAdapter().getView(i, null, list), TextView.class);
			if (text.equals(row.getText().toString())) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Hands a view one touch event at (x, y), as the panel would. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses a key on the activity. */
	public static boolean key(Activity activity, int keyCode) {
		return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** Clicks the list row whose title is text and returns the activity that the click started, with its request code. */
	public static IntentForResult tapForResult(Activity screen, String text) {
		ListView list = (ListView) find(screen.getWindow().getDecorView(), ListView.class);
		ListAdapter rows = list.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			if (text.equals(row instanceof Map ? ((Map<?, ?>) row).get("title") : String.valueOf(row))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(screen).getNextStartedActivityForResult();
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Presses and releases a key on a screen. */
	public static void press(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
