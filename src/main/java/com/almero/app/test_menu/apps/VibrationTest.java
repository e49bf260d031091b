/*
 * Drives the vibrator at levels 0 to 10 through a seek bar, an on/off button and three timed
 * on/off patterns. Every level change goes through the seek bar listener into setVibrate; the
 * buttons and the timer task only move the bar. mConfiguredIntensity holds the level used for "on"
 * phases, and mPlayingIntensity holds the level currently applied. Each button first clears any
 * running timer, and the system haptic feedback setting is turned off on resume and restored on
 * pause.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.SystemVibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroSystemVibrator;

import java.util.Timer;
import java.util.TimerTask;

public class VibrationTest extends Activity {

	private static final String TAG = "VibrationTest";

	private static TextView mTxtIntensity;
	private static SeekBar mSeekbarIntensity;
	private static Button mBtnOnOff;
	private static Button mBtnPattern1;
	private static Button mBtnPattern2;
	private static Button mBtnPattern3;

	private SystemVibrator mVib;

	private static int mPlayingIntensity;
	private static int mConfiguredIntensity;

	private long mPlayTime;
	private long mDelayTime;

	private static boolean mHapticFeedbackEnableFlag = false;

	private Timer mTimer;
	/**
	 * Volatile so the timer thread sees the null written by clearTimer and abandons a cycle it is
	 * sleeping through.
	 */
	private volatile ViewTask mVT;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mVib = (SystemVibrator) getSystemService(Context.VIBRATOR_SERVICE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.vibtest);

		mTxtIntensity = (TextView) findViewById(R.id.id_txt_intensity);

		mSeekbarIntensity = (SeekBar) findViewById(R.id.id_seekbar_intensity);
		mSeekbarIntensity.setMax(10);
		mSeekbarIntensity
				.setOnSeekBarChangeListener(seekbarIntensityListener);

		mBtnOnOff = (Button) findViewById(R.id.id_btn_onoff);
		mBtnOnOff.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w(TAG, "BtnOnOff_Clicked");
				clearTimer();
				// Toggles: from silent it restores the last configured level, otherwise it drops
				// to 0; the bar listener then applies the change.
				if (mPlayingIntensity == 0) {
					mSeekbarIntensity.setProgress(mConfiguredIntensity);
				} else {
					mSeekbarIntensity.setProgress(0);
				}
			}
		});

		mBtnPattern1 = (Button) findViewById(R.id.id_btn_pattern1);
		mBtnPattern1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w(TAG, "BtnPattern1_Clicked");
				clearTimer();
				// Pattern 1 is 1000 ms on and 2000 ms off; patterns 2 and 3 use 2000/1000 and
				// 3000/1000.
				startTimer(1000, 2000);
			}
		});

		mBtnPattern2 = (Button) findViewById(R.id.id_btn_pattern2);
		mBtnPattern2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w(TAG, "BtnPattern2_Clicked");
				clearTimer();
				startTimer(2000, 1000);
			}
		});

		mBtnPattern3 = (Button) findViewById(R.id.id_btn_pattern3);
		mBtnPattern3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w(TAG, "BtnPattern3_Clicked");
				clearTimer();
				startTimer(3000, 1000);

			}
		});

		setIntensity(5);
		mSeekbarIntensity.setProgress(0);
	}

	/**
	 * Sets intensity as configured on UI
	 * 
	 * @param volume
	 *            Vibration intensity selected on UI
	 */
	private void setIntensity(int volume) {
		// A level of 0 is never stored as configured; it falls back to 5 so the on button and the
		// patterns still vibrate.
		if (volume == 0) {
			mConfiguredIntensity = 5;
		} else {
			mConfiguredIntensity = volume;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		clearTimer();
		mSeekbarIntensity.setProgress(0);

		// Writes back the haptic feedback value saved in onResume.
		Settings.System.putInt(getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED,
				(mHapticFeedbackEnableFlag ? 1 : 0));

		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		ContentResolver resolver = getContentResolver();
		super.onResume();

		// Remembers whether haptic feedback was on, then writes 0 so it stays off until onPause
		// restores the saved value.
		if (Settings.System.getInt(resolver,
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0) {
			mHapticFeedbackEnableFlag = true;
		} else {
			mHapticFeedbackEnableFlag = false;
		}

		Log.w(TAG, "mHapticFeedbackEnableFlag = " + mHapticFeedbackEnableFlag);
		Settings.System.putInt(getContentResolver(),
				Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		clearTimer();
		mSeekbarIntensity.setProgress(0);
		super.onDestroy();

	}

	private void clearTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
			Log.d(TAG, "mTimer = null");
		}
		// A cancelled task still sleeping inside run sees that mVT has changed and returns without
		// resetting the bar.
		if (mVT != null) {
			mVT.cancel();
			mVT = null;
			Log.d(TAG, "mViewTask = null");
		}
	}

	private void setVibrate(long milliseconds, int volume) {
		/*
		 * call this API to stop vibrating when you want to start vibrating with
		 * different intenisty
		 */
		mVib.cancel();
		// Any earlier vibration is cancelled first, and a volume of 0 leaves the motor stopped, so
		// 0 acts as off.
		if (volume > 0) {
			AlmeroSystemVibrator.vibrate(mVib, milliseconds, volume);
		}
		mPlayingIntensity = volume;
		mTxtIntensity.setText("Vibrator Level : " + mPlayingIntensity);
	}

	private SeekBar.OnSeekBarChangeListener seekbarIntensityListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Integer.MAX_VALUE ms keeps each level running until the next change cancels it.
				setVibrate(Integer.MAX_VALUE, progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Only the position where the user lets go becomes the configured level: releasing at
			// 7 stores 7, while releasing at 0 stores 5.
			setIntensity(seekBar.getProgress());
		}
	};

	public void startTimer(long period, long delay) {
		Log.d(TAG, "::: startTimer");
		// A non-positive period schedules nothing. Otherwise the task runs at once and then with a
		// fixed delay of period + delay, so pattern 1 repeats about every 3000 ms.
		if (period > 0) {
			mPlayTime = period;
			mDelayTime = delay;
			mTimer = new Timer();
			mVT = new ViewTask();
			mTimer.schedule(mVT, 0, period + delay);
		}
	}

	class ViewTask extends TimerTask {
		@Override
		public void run() {
			// One cycle sets the configured level for mPlayTime, then 0 for mDelayTime; both go
			// through the bar so that setVibrate applies them.
			mSeekbarIntensity.setProgress(mConfiguredIntensity);
			SystemClock.sleep(mPlayTime);
			if (mVT != this) {
				return;
			}
			mSeekbarIntensity.setProgress(0);
			SystemClock.sleep(mDelayTime);
		}
	}
}
