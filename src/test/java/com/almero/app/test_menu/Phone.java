package com.almero.app.test_menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the menu row that has this title and returns the activity intent that it started. */
	public static Intent tap(ListActivity menu, String title) {
		ListView list = menu.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("title"))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		return shadowOf(menu).getNextStartedActivity();
	}
}
