/*
 * Steps a temporary brightness override through mLevels on each touch-down or volume key, starting
 * at the first level. When the screen is destroyed, it puts back the system brightness setting
 * read at creation. Every change goes to the power service through AlmeroIPowerManager, and the
 * new value is shown in the level text.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.os.Bundle;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroIPowerManager;

/**
 * Screen brightness test: a plain white screen whose backlight steps through the levels on each
 * tap or volume key. Leaving it restores the brightness that was set before.
 */
public class PicLightTest extends Activity {

	/**
	 * The cycle order: 255, 127, 10, then back to 255.
	 */
	private final int mLevels[] = {255, 127, 10};
	private int mLevelIdx = 0;
	private int mSavedBrightness;
	private TextView mLevelView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.piclighttest);
		mLevelView = (TextView)findViewById(R.id.piclight_level);

		// Read before the first override, so the saved value is the one in force when the screen
		// opened; 127 is used when the setting is missing or not a number.
		mSavedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
		setBrightness(mLevels[mLevelIdx]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setBrightness(mSavedBrightness);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			nextLevel();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			nextLevel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void nextLevel() {
		// From index 2, (2 + 1) % 3 gives 0, so the next tap returns to 255.
		mLevelIdx = (mLevelIdx + 1) % mLevels.length;
		setBrightness(mLevels[mLevelIdx]);
	}

	private void setBrightness(int target) {
		try {
			IPowerManager ipm = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
			// Without a power service the override is skipped, and a RemoteException is ignored,
			// yet the label below still shows the target.
			if (ipm != null) {
				AlmeroIPowerManager.setTemporaryScreenBrightnessSettingOverride(ipm, target);
			}
		} catch (RemoteException e) {
			// do nothing
		}
		mLevelView.setText("Brightness : " + target);
	}
}
