/*
 * Routes audio to the enclosure speaker, the piezo speaker, or both, and loops a test clip on the
 * ring stream for each. onCreate saves the current piezo_spk parameter and ring volume, sets the
 * ring volume to 4, and builds a four-item list. stereoSpkListener maps each list position to a
 * routing parameter and restarts playback. onDestroy releases the player and restores the saved
 * parameter and volume.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.almero.app.test_menu.R;

import java.io.IOException;
import java.util.ArrayList;

public class PiezoSpkTest extends Activity {

	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * media_curr_vol holds the ring volume to restore in onDestroy; media_temp_vol is the fixed
	 * index 4 used during the test.
	 */
	private int media_curr_vol, currentDevicePath, media_temp_vol=4;

        /**
         * Routing value read at start in "piezo_spk=..." form, passed back to setParameters in
         * onDestroy.
         */
        private String piezoParam;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        	
		super.onCreate(savedInstanceState);

		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                piezoParam = mAudioManager.getParameters("piezo_spk");
                // Fall back to the enclosure speaker when no piezo mode is reported
                if(piezoParam.equalsIgnoreCase("piezo_spk="))
                {
                    piezoParam="piezo_spk=enclosure_speaker_on";
                }
		Log.e("PiezoSpkTest", "[SND] piezoParam : "+piezoParam);
		media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Flags 0 apply the change without showing the volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_temp_vol, 0);
		Log.i("PiezoSpkTest", "setStreamVolume - AudioSystem.STREAM_RING index(" + media_temp_vol + ")");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sound_stereospktest);

		String[] menulist = { "Enclosure SPK Start",  "Piezo SPK Start", "Enclosure SPK + Piezo SPK Start", "Music Stop" };
		int menucnt = 4;

		ListView stereoSpkListView = (ListView) findViewById(R.id.ListView0); // menu
		ArrayList<String> items = new ArrayList<String>();
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
		stereoSpkListView.setAdapter(adpt);

		// Items are added in menulist order, so positions 0–3 match the cases in
		// stereoSpkListener.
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

		mMediaPlayer.release();
                Log.d("PiezoSpkTest", "[SND] piezoParam : "+piezoParam);
	        // Puts back the saved routing, or enclosure_speaker_on when none was reported, after
	        // the player is released.
	        mAudioManager.setParameters(piezoParam);
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, media_curr_vol, 0);
		Log.i("PiezoSpkTest", "setStreamVolume - AudioSystem.STREAM_RING index(" + media_curr_vol + ")");

	}

	private AdapterView.OnItemClickListener stereoSpkListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// Each start case takes the same steps: replace a playing player, set the piezo_spk
			// routing, then loop the test clip on the ring stream.
			switch (position) {
			case 0: // Enclosure SPK Start
				// A released MediaPlayer cannot be reused, so a new one replaces it; the 200 ms
				// pause comes before the routing changes.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();

					SystemClock.sleep(200);
				}
				mAudioManager.setParameters("piezo_spk=enclosure_speaker_on");
				try {
					// The stream type is set before prepare, as MediaPlayer requires. Any failure
					// is only logged, which leaves the item silent.
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setDataSource("/system/media/test/MP3_test_Maple_Road.ogg");
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IOException ex) {
					Log.e("PiezoSpkTest", "IOException(" + ex + ")");
				} catch (IllegalArgumentException ex) {
					Log.e("PiezoSpkTest", "IllegalArgumentException(" + ex + ")");
				} catch (IllegalStateException ex) {
					Log.e("PiezoSpkTest", "IllegalStateException(" + ex + ")");
				}
				break;
			case 1: // Piezo SPK Start
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
					SystemClock.sleep(200);
				}
				mAudioManager.setParameters("piezo_spk=piezo_on");

				try {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setDataSource("/system/media/test/MP3_test_Maple_Road.ogg");
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IOException ex) {
					Log.e("PiezoSpkTest", "IOException(" + ex + ")");
				} catch (IllegalArgumentException ex) {
					Log.e("PiezoSpkTest", "IllegalArgumentException(" + ex + ")");
				} catch (IllegalStateException ex) {
					Log.e("PiezoSpkTest", "IllegalStateException(" + ex + ")");
				}
				break;
			case 2:// Enclosure SPK + Piezo SPK Start
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
					SystemClock.sleep(200);
				}
				mAudioManager.setParameters("piezo_spk=enclosure_piezo_on");
				try {
					mMediaPlayer.setLooping(true);
					mMediaPlayer.setDataSource("/system/media/test/MP3_test_Maple_Road.ogg");
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} catch (IOException ex) {
					Log.e("PiezoSpkTest", "IOException(" + ex + ")");
				} catch (IllegalArgumentException ex) {
					Log.e("PiezoSpkTest", "IllegalArgumentException(" + ex + ")");
				} catch (IllegalStateException ex) {
					Log.e("PiezoSpkTest", "IllegalStateException(" + ex + ")");
				}
				break;
			// Stops only if playing; unlike the start cases there is no pause, and routing stays
			// as last set.
			case 3: // Music Stop
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = new MediaPlayer();
				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		Log.d("PiezoSpkTest", "onKeyDown");

		switch (keyCode) {
		// Home is consumed with true and does nothing else.
		case KeyEvent.KEYCODE_HOME:
			break;
		// Back stops playback before finishing; the player itself is released later in onDestroy.
		case KeyEvent.KEYCODE_BACK:
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
			}
			finish();
			ret = super.onKeyDown(keyCode, event);
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

}
