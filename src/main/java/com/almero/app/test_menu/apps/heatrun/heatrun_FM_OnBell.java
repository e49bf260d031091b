/*
 * Plays a run of ToneGenerator tones on the music stream at full volume, then returns RESULT_OK.
 * The handler drives the sequence. The first message comes 500 ms after onCreate, and each later
 * one stops the current tone, starts the next tone ID and schedules itself 3 s later. Back removes
 * the pending message, stops the tone and returns RESULT_CANCELED.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

public class heatrun_FM_OnBell extends Activity{

    private ToneGenerator mToneGenerator;

    private int toneId = TONE_GEN;
    private static final int TONE_GEN = 105;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Log:","heatrun_FM_OnBell");

        Log.d("Log:","heatrun_FM_OnBell>>other case <<");
        mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,ToneGenerator.MAX_VOLUME);
                mHandler.sendEmptyMessageDelayed(0, 500);
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            mToneGenerator.stopTone();
            // IDs TONE_GEN through TONE_GEN+8 are played, which makes nine tones. The tenth
            // message, at toneId 114, takes the else branch and finishes.
            if( toneId<TONE_GEN+9 )
            {
                mToneGenerator.startTone(toneId);
                toneId++;
                mHandler.sendEmptyMessageDelayed(0, 3000);
            }
            else
            {
                Uri uri = Uri.parse("content://FM_OnBell Test!!");
                // toneId is reset so the field is back at its starting value.
                toneId = TONE_GEN;
                Intent i = new Intent(null, uri);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mHandler.removeMessages(0);
                Uri uri = Uri.parse("content://FM_onBell Cancel!!");
                Intent i = new Intent(null, uri);
                setResult(RESULT_CANCELED, i);
                mToneGenerator.stopTone();
                finish();
        }
        return true;
    }
}
