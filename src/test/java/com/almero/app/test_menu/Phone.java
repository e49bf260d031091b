package com.almero.app.test_menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.Map;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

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

	/** Creates, starts and resumes the activity that an intent names; returns its controller. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Clicks the list row whose title is text and returns the activity that the click started. */
	public static IntentForResult tap(Activity screen, String text) {
		ListView list = find(screen.getWindow().getDecorView(), ListView.class);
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

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
