/*
 * Key test screen: releasing Menu or Back beeps, counts that key and turns its label yellow. Back
 * key-down is held back until both keys have been released at least once, after which Back gets
 * the default handling.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class Menu_Func_KeyTest extends Activity {
	private ToneGenerator mToneGenerator;
	
	private int backCnt = 0;
	private int menu = 0;
	private int recent = 0;
	private int complete_test = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_func_keytest);
		
		backCnt = 0;
		menu = 0;
		recent = 0;
		complete_test = 0;
		
		// System-stream tone generator at volume 100, the top of its 0 to 100 range, used for the
		// beep on each counted key.
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	
    public void onResume() {
        super.onResume();
    }
    
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	TextView message;
    	switch (keyCode) {
	        	case KeyEvent.KEYCODE_MENU:
	        		menu++;
	        		message = (TextView) findViewById(R.id.TV_menukey);
	        		break;
	        	case KeyEvent.KEYCODE_BACK:
	        		backCnt++;
	        		message = (TextView) findViewById(R.id.TV_backkey);
	        		break;
	        	default:
	            	// Other keys are consumed without a beep or a count.
	            	return true;
    	}
    	
   		// Completion needs the back and menu counters above zero; once set, it never resets.
   		if(backCnt >0 && menu > 0){
    		complete_test = 1;
    	}
   		mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
   		message.setTextColor(Color.rgb(255, 255, 0));
   		// Passes the event on, but always reports it as handled.
   		super.onKeyUp(keyCode, event);
   		return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		// Until both keys are done, Back key-down is consumed here, so Back cannot leave
        		// the screen; every other key-down is consumed as well.
        		if(complete_test == 1) {
        			super.onKeyDown(keyCode, event);
        		}
        		break;
    	}
    	return true;
    }
}
