/*
 * Lights the device's attention light dim red for one second through the power manager service,
 * turns it off, and returns an OK result to the caller. Pressing back returns a cancelled result
 * instead.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class heatrun_LEDColorTest extends Activity {

	private static IPowerManager mPM;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mPM = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));

		setLight(12);
		// The sleep runs on the main thread, so onCreate does not return until the light has been
		// on for a second.
		SystemClock.sleep(1000);// LED 점등 유지시간
		setLight(0);
		Uri uri = Uri.parse("content://LEDColorTest!!");
		Intent intent = new Intent(null, uri);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				Uri uri = Uri.parse("content://LEDColorTest Cancel!!");
				Intent intent = new Intent(null, uri);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
				break;
			}
		}
		// Returning true consumes every key, so keys other than back are swallowed too.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaves the light switched off when the activity loses the foreground.
		setLight(12);
		setLight(0);
		setEnable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setEnable(true);
		setLight(0);
	}

	/**
	 * Any nonzero value turns the light on; for example, 12 gives Color.rgb(12, 0, 0), a dim red.
	 * mPM must already be set by onCreate, and remote failures are ignored.
	 */
	public static void setLight(int red) {
		try {
			mPM.setAttentionLight(red != 0, Color.rgb(red, 0, 0));
		} catch (RemoteException e) {
		}
	}

	private static void setEnable(boolean b) {
	}

}
