/*
 * Plays a test tone on the loudspeaker, or on the voice-call stream when the launching intent's
 * "IsSpeaker" extra is false, at that stream's maximum volume. onCreate picks the stream, saves
 * the stream's current volume, raises it to maximum and starts the tone. onDestroy puts the saved
 * volume back and stops the tone. The stream type and saved volume are fields shared by both
 * callbacks, so they rely on onCreate having run first.
 */
package com.almero.app.test_menu.apps.jig_FuncTest;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;

public class jig_FuncTest_SpeakerTest_top extends Activity 
{
	private MediaPlayer mMediaPlayer = new MediaPlayer();	
	private AudioManager mAudioManager = null;
	private ToneGenerator mToneGenerator = null;
	private boolean bIsSpeaker = true;
	private int nStreamType = AudioManager.STREAM_MUSIC;
	
	private int media_max_vol;
	private int media_curr_vol;
	    
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		Intent i = getIntent();	
		// A missing extra defaults to true, so the music stream is used unless the caller passes
		// false.
		bIsSpeaker = i.getBooleanExtra("IsSpeaker", true);
		
		if(!bIsSpeaker)
		{
			nStreamType = AudioManager.STREAM_VOICE_CALL;
			Log.e("jig_FuncTest_SpeakerTest_top", "[onCreate] nStreamType >>> AudioManager.STREAM_MUSIC");
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		        
        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        
        // Remember the current volume so it can be restored in onDestroy
        media_curr_vol = mAudioManager.getStreamVolume(nStreamType);
        media_max_vol = mAudioManager.getStreamMaxVolume(nStreamType);
        Log.d("jig_FuncTest_SpeakerTest_top", "media_max_vol = " + media_max_vol
												+ " media_curr_vol = " + media_curr_vol + " stream = " + nStreamType);
        // Flags of 0 change the volume without showing the volume UI or playing feedback.
        mAudioManager.setStreamVolume(nStreamType, media_max_vol, 0);
		
		// stopTone right after creation clears the generator; startTone(113) then plays the test tone.
		mToneGenerator = new ToneGenerator(nStreamType, ToneGenerator.MAX_VOLUME);
		if(mToneGenerator != null)
			mToneGenerator.stopTone();
		mToneGenerator.startTone(113);
		
	}
    
    @Override
    public void onDestroy ()
    {
    	super.onDestroy();
    	
    	if(mAudioManager!=null)
    	{
    		// nStreamType is not changed after onCreate, so this restores the same stream whose
    		// volume was saved.
    		mAudioManager.setStreamVolume(nStreamType,media_curr_vol,0);
    	}  	
    	
    	if(mToneGenerator!=null)
        {
        	mToneGenerator.stopTone();
        }
    }	
}
