/*
 * Plays a looping audio file on the ring stream at maximum volume for about 11 seconds, then
 * restores volumes and finishes with RESULT_OK. onCreate mutes the system stream and calls
 * playSound, which saves the ring volume before raising it to the maximum. releaseMediaplayer
 * stops the player and puts both saved volumes back. The handler ends the run on its second
 * message, and Back takes the same release path with RESULT_CANCELED.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;

public class heatrun_SteroSpkTest extends Activity {
	private int nStreamType;
	private int nSystem_vol;
	/**
	 * Counts handler messages; the run ends once it passes 1.
	 */
	private int tCnt = 0;
	
	private int media_max_vol;
	private int media_curr_vol;
    private MediaPlayer mMediaPlayer = null;
    private AudioManager mAudioManager = null;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//세로고정

		Log.d("Log:","Start SteroSpkTest");
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // nSystem_vol records the current system stream volume. The system stream is then set to 0,
        // and releaseMediaplayer restores it.
        nSystem_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); 
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);

        playSound();
        
        // The first message comes after 10 s and the handler adds one more second, so playback
        // lasts about 11 s.
        mHandler.sendEmptyMessageDelayed(0, 10000);		
    }
    
    private void playSound() {
    	nStreamType = AudioManager.STREAM_RING;		
    	
		// Saved before raising to the maximum so releaseMediaplayer can put the ring stream back
		// to it.
		media_curr_vol = mAudioManager.getStreamVolume(nStreamType); 
		media_max_vol = mAudioManager.getStreamMaxVolume(nStreamType);
		Log.d("heatrun_SteroSpkTest", "media_max_vol = "+media_max_vol+" media_curr_vol = "+media_curr_vol+" stream = "+nStreamType);
		mAudioManager.setStreamVolume(nStreamType, media_max_vol, 0);
    	
		mMediaPlayer = new MediaPlayer();
		try {
			// If any step throws, the exception is only logged and the activity still finishes on
			// schedule without sound.
			mMediaPlayer.setLooping(true);
		    mMediaPlayer.setDataSource("/system/media/test/MP3_test_Forest.ogg");
		    // The stream type takes effect only if set before prepare, so this order is required.
		    mMediaPlayer.setAudioStreamType(nStreamType);
		    mMediaPlayer.prepare();
		    mMediaPlayer.start();
		} catch(IOException ex) {
			Log.e("heatrun_SteroSpkTest","IOException(" + ex + ")");
		} catch(IllegalArgumentException ex) {
			Log.e("heatrun_SteroSpkTest","IllegalArgumentException(" + ex + ")");
		} catch(IllegalStateException ex) {
			Log.e("heatrun_SteroSpkTest","IllegalStateException(" + ex + ")");
		}
    }
    
    /**
     * The player is nulled after release, so a second call only re-applies the saved volumes.
     */
    private void releaseMediaplayer() {
    	Log.e("heatrun_SteroSpkTest","releaseMediaplayer() called");
    	if(mMediaPlayer != null){
    		Log.e("heatrun_SteroSpkTest","mMediaPlayer release");
    		if(mMediaPlayer.isPlaying()) mMediaPlayer.stop();
			mMediaPlayer.release();
    		mMediaPlayer = null;
    	}

    	if(mAudioManager != null){
    		Log.e("heatrun_SteroSpkTest","mAudioManager release");
    		mAudioManager.setStreamVolume(nStreamType, media_curr_vol, 0); 
    		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, nSystem_vol, 0);
    	}
    }	
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
             Uri uri = Uri.parse( "content://SteroSpkTest Cancel!!" );
             releaseMediaplayer();
             Intent i = new Intent(null,uri);
             setResult(RESULT_CANCELED, i);
             finish();
             break;   
        }
        // All keys are consumed; only Back ends the test early.
        return true;
    }
     
    Handler mHandler= new Handler()
    {
        public void handleMessage(Message msg)
        {
        	tCnt ++;
            // tCnt is 1 on the 10 s message, so one more is scheduled a second later; on that one
            // it is 2, which releases and finishes.
            if( tCnt > 1 )
            {
                releaseMediaplayer();
                Uri uri = Uri.parse( "content://SteroSpkTest!!" );
                Intent i = new Intent(null,uri);
                setResult(RESULT_OK, i);
                finish();
            }
            else
            {
            mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
}
