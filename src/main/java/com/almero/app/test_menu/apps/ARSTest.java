/*
 * Plays a fixed audio file in a loop on the voice-call stream while this screen is alive. onCreate
 * saves the current voice-call volume and raises it. onStart prepares and starts the player.
 * onDestroy releases the player and puts the saved volume back.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.almero.app.test_menu.R;

public class ARSTest extends Activity {
	private MediaPlayer mp = null;
	private int media_max_vol;
	private int media_curr_vol;
	private AudioManager mAudioManager;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.arstest);
		mp = new MediaPlayer();
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				
		media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		
		// Sets the volume one step below the stream maximum, so a maximum of 5 gives 4; flag 0
		// shows no volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_max_vol-1, 0);
	}
	
	public void onStart() {
		super.onStart();
		
		try {
			mp.setLooping(true);
			
			mp.setDataSource("/system/media/test/Call_120430_211915.mp3");    
			
	        // The stream type is set before prepare so that the player uses the voice-call stream.
	        mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
	        mp.prepare();
	        
	        Log.d("ARSTest", "ARS Play");
			mp.start();
			
		} catch (Exception e) {
			
		}
	}
	
	private void releaseMediaplayer() {
		if(mp != null) {
			Log.d("ARSTest", "Stop");
			try {
				// stop throws IllegalStateException if the player never got prepared, for example
				// when setDataSource failed in onStart; catching it lets release still run.
				mp.stop();
			} catch (IllegalStateException e) {
				Log.d("ARSTest", "Stop skipped: player not prepared");
			}
			mp.release();

			// Clearing the reference makes a second call do nothing.
			mp = null;
		}
	}

	
	public void onDestroy() {
		super.onDestroy();
		
		releaseMediaplayer();
		
		if(mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_curr_vol, 0); 
			mAudioManager = null;
		}
	}

}
