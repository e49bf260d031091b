/*
 * Plays test tones through ToneGenerator, picked from an 18-entry list. Each of the first 17
 * entries plays one fixed tone id. The last entry starts a loop that plays a random tone every two
 * seconds. The "device" extra chosen by the caller picks the audio stream when the activity is
 * created. One Handler and Runnable pair carries the loop, and every click and onDestroy cancel
 * any pending run first, so a new choice replaces a running loop.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.util.ArrayList;
import java.util.Random;

public class SoundFreqList extends Activity {

	private ToneGenerator mToneGenerator;
	private int toneId;
	Handler mHandler = new Handler();
	/**
	 * Reposts itself after 2000 ms, so once started it keeps picking and playing tones until
	 * removeCallbacks cancels it.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {

			Random oRandom = new Random();
			// nextInt(17) yields 0 to 16, so ids fall in 104 to 120, the same range the fixed
			// entries use.
			toneId = oRandom.nextInt(17) + 104;
			Log.e("SoundFreqList", "[SND] Random toneId = " + toneId);
			mToneGenerator.startTone(toneId);
			mHandler.postDelayed(mRunnable, 2000);
		}
	};

	private AdapterView.OnItemClickListener audiofreqListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			mHandler.removeCallbacks(mRunnable);

			// Positions 0 to 16 map straight onto ids 104 to 120; for example, position 9 plays id
			// 113. Position 17, the Random entry, plays one random tone at once and then starts
			// the repeating loop.
			if (position < 17) {
				toneId = position + 104;
				mToneGenerator.startTone(toneId);
			} else {
				Random oRandom = new Random();
				toneId = oRandom.nextInt(17) + 104;
				mToneGenerator.startTone(toneId);
				mHandler.postDelayed(mRunnable, 2000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_freqlist);

		Intent it = getIntent();
		int device = it.getIntExtra("device", 0);
		// A missing extra defaults to 0, the music stream; any other value sends tones to the
		// voice-call stream, both at volume 100.
		if (device == 0) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		} else {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
					100);
		}

		String[] menulist = { "60Hz", "200Hz", "300Hz", "400Hz", "500Hz",
				"600Hz", "700Hz", "800Hz", "900Hz", "1000Hz", "2000Hz",
				"3000Hz", "4000Hz", "5000Hz", "6000Hz", "7000Hz", "8000Hz",
				"Random" };
		int menucnt = 18;

		ListView audiofreqListview = (ListView) findViewById(R.id.ListView0);

		ArrayList<String> items = new ArrayList<String>();
		// The adapter wraps this same list, so the entries added after setAdapter still appear in
		// the view.
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

		audiofreqListview.setAdapter(adpt);
		for (int i = 0; i < menucnt; i++) {
			items.add(i, menulist[i]);
		}

		audiofreqListview.setOnItemClickListener(audiofreqListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mHandler.removeCallbacks(mRunnable);
		mToneGenerator.stopTone();
	}
}
