/*
 * Loops a fixed OGG melody on the ring stream through a MediaPlayer, started and stopped from a
 * two-entry list. On three product names read from ro.build.product it also drives the piezo_spk
 * audio parameter. onCreate saves the current value, a Start tap switches to the enclosure
 * speaker, and onDestroy writes the saved value back. After a stop, the released player is
 * replaced with a fresh one, and onDestroy releases whichever player is current.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.io.IOException;
import java.util.ArrayList;

public class StereoSpkTest extends Activity {

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private int currentDevicePath;

	private String mModelName;
	private String piezoParam;

	private AdapterView.OnItemClickListener stereoSpkListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case 0:
				// On the listed models the enclosure speaker is selected on every Start tap, even
				// when a melody is already playing.
				if ((mModelName.equalsIgnoreCase("ef60s")) || (mModelName.equalsIgnoreCase("ef61k")) || (mModelName.equalsIgnoreCase("ef62l")))
					mAudioManager.setParameters("piezo_spk=enclosure_speaker_on");

				// Starting is skipped while a melody plays, so repeated Start taps do not reset
				// the player.
				if (mMediaPlayer.isPlaying() == false) {
					try {
						mMediaPlayer.setLooping(true);
						mMediaPlayer
								.setDataSource("/system/media/test/MP3_test_Forest.ogg");
						mMediaPlayer
								.setAudioStreamType(AudioManager.STREAM_RING);
						mMediaPlayer.prepare();
						mMediaPlayer.start();
					} catch (IOException ex) {
						Log.e("StereoSpkTest Test", "IOException(" + ex + ")");
					} catch (IllegalArgumentException ex) {
						Log.e("StereoSpkTest Test",
								"IllegalArgumentException(" + ex + ")");
					} catch (IllegalStateException ex) {
						Log.e("StereoSpkTest Test",
								"IllegalStateException(" + ex + ")");
					}
				}
				break;

			case 1:
				// A released MediaPlayer cannot be reused, so a new one takes its place and a
				// later Start tap begins again from setDataSource.
				if (mMediaPlayer.isPlaying() == true) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mModelName = SystemProperties.get("ro.build.product");
		Log.d("StereoSpkTest", "mModelName = " + mModelName);
		// Defaulting the name keeps the equalsIgnoreCase checks here, in the listener and in
		// onDestroy from running on null.
		if (mModelName == null)
			mModelName = "UNKNOWN";

		if ((mModelName.equalsIgnoreCase("ef60s")) || (mModelName.equalsIgnoreCase("ef61k")) || (mModelName.equalsIgnoreCase("ef62l"))) {
			piezoParam = mAudioManager.getParameters("piezo_spk");
			// An empty value comes back as the bare key "piezo_spk=", so the enclosure-speaker
			// setting is stored as the value to restore instead.
			if (piezoParam.equalsIgnoreCase("piezo_spk=")) {
				piezoParam = "piezo_spk=enclosure_speaker_on";
				Log.d("StereoSpkTest", "piezoParam : " + piezoParam);
			}
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.sound_stereospktest);

		String[] menulist = { "Melody Start", "Melody Stop" };
		int menucnt = 2;

		ListView stereoSpkListView = (ListView) findViewById(R.id.ListView0);

		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

		stereoSpkListView.setAdapter(adpt);
		for (int i = 0; i < menucnt; i++) {
			items.add(i, menulist[i]);
		}

		stereoSpkListView.setOnItemClickListener(stereoSpkListener);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentDevicePath = mAudioManager.getRouting(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops only a playing melody, then releases the player in every case.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();

		// Uses the same model check as onCreate, which is where piezoParam was read for these
		// products.
		if ((mModelName.equalsIgnoreCase("ef60s")) || (mModelName.equalsIgnoreCase("ef61k")) || (mModelName.equalsIgnoreCase("ef62l")))
			mAudioManager.setParameters(piezoParam);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("StereoSpkTest Test", "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back stops playback and finishes; releasing the player is left to onDestroy.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
