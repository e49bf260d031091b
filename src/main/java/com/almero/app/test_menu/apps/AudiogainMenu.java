/*
 * Shows a two-entry menu for testing audio gain on the voice-call stream. The first entry opens
 * Func_SoundTest, and the second loops a bundled MP3 through that stream. The click handler,
 * releaseMediaplayer and onDestroy share the MediaPlayer field mp, and any old player is released
 * before a new choice acts. onDestroy puts back the voice-call volume saved in onCreate.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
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
import com.almero.app.test_menu.apps.function.Func_SoundTest;

import java.io.IOException;
import java.util.ArrayList;

public class AudiogainMenu extends Activity { 
    private MediaPlayer mp = null;
    private AudioManager mAudioManager;
    private int media_curr_vol, media_max_vol;
    String mModelName = null;
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audiogain_menu);

        String[] menulist = {"1.Voice", "2.Receiver"};
        int menucnt = menulist.length;

        // Raise the voice call volume to one step below max; restored in onDestroy
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        media_curr_vol = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        media_max_vol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        // For example, with a maximum of 7 the stream is set to 6. Flags of 0 mean no volume UI is
        // shown.
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_max_vol-1, 0);

        ListView AudiogainMenuListview = (ListView)findViewById(R.id.ListView0);
        ArrayList<String> items = new ArrayList<String>();
        

        ArrayAdapter<String> adpt = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items);
        AudiogainMenuListview.setAdapter(adpt);

        // The adapter keeps the same list object it was given, so entries added here still appear
        // because the list view has not been drawn yet.
        for(int i=0; i<menucnt; i++)
            items.add(i, menulist[i]);

        AudiogainMenuListview.setOnItemClickListener(AudiogainMenuListviewMenuListener);
    }

    private AdapterView.OnItemClickListener AudiogainMenuListviewMenuListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mModelName = SystemProperties.get("ro.build.product");

            intent = new Intent(AudiogainMenu.this, Func_SoundTest.class);
            // Releasing here means a second tap on Receiver stops the earlier loop instead of
            // leaving two players running.
            releaseMediaplayer();

            switch(position){
                case 0:
                    // Voice
                    releaseMediaplayer();
                    startActivity(intent);
                    break;
                case 1:
                    //Receiver

		            mp = new MediaPlayer();

			        try{
				    mp.setLooping(true);
                              mp.setDataSource("/system/media/test/Call_120430_211915.mp3");
                           // The stream type takes effect only if set before prepare, so playback
                           // uses the voice-call volume raised in onCreate.
                           mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			        mp.prepare();
                                  Log.e("AudiogainMenu","ARS Play");

		            mp.start();					
                       }catch(IOException | IllegalArgumentException | IllegalStateException e){
                           // Setting mp to null on failure makes releaseMediaplayer skip stop on a
                           // player that never started.
                           mp.release(); mp = null;
                       }
                    
                    break;
            }
        }
    };

    /**
     * Once mp is null, later calls do nothing, so both the click handler and onDestroy may call
     * this.
     */
    private void releaseMediaplayer(){
        if(mp!=null){
		Log.e("ReceiverTest","Stop");
		mp.stop();
		mp.release();
		mp = null;
	}
    }

    public void onDestroy() {
        super.onDestroy();
        releaseMediaplayer();
        // Setting the manager to null means a repeated onDestroy does not restore the volume
        // twice.
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, media_curr_vol, 0);
            mAudioManager = null;
        }
    }

    // Only the back key is passed on; all other keys are consumed
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        ret = super.onKeyDown(keyCode, event);
        } else {

            switch (keyCode) {

            default:
                break;

            }

        }
        return ret;

    } 

    /**
     * Returns true for every key except back, so key releases match the presses that onKeyDown
     * consumes.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
        ret = super.onKeyUp(keyCode, event);
        } else {

            switch (keyCode) {

            default:
                break;

            }

        }
        return ret;

    }

}
