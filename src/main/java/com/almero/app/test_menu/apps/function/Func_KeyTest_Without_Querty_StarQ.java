/*
 * Key-test screen that turns an on-screen label yellow for each volume-up, volume-down and power
 * key event it receives, and beeps when one of those keys is pressed. onCreate makes one call on
 * mSky_accessnand with fixed arguments, builds the tone generator that onKeyDown reuses, and locks
 * the screen to portrait. onKeyDown and onKeyUp both pass Back to the base Activity and return
 * true for every key, so keys outside the three cases are consumed without any change on screen.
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
import com.almero.test.Sky_access_nand;

public class Func_KeyTest_Without_Querty_StarQ extends Activity {
	private int backCnt = 0; 
	private int homeCnt = 0;
	/**
	 * Created once in onCreate at maximum volume on the system stream, and reused by every handled
	 * key press to play a short beep.
	 */
	private ToneGenerator mToneGenerator;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_keytest_without_querty_starq);
		
		this.mSky_accessnand.Access_nand_int_value(268464129,22,1);
		
		backCnt = 0;
		homeCnt = 0;
		
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
											ToneGenerator.MAX_VOLUME);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		TextView message = null;
		
		// Back goes to the base class so its default handling still runs, but this method returns
		// true whatever the base class returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        super.onKeyUp(keyCode, event);
		} else {
			switch(keyCode)
			{
				case KeyEvent.KEYCODE_VOLUME_UP:
					message = (TextView)findViewById(R.id.TV_volumeup);
				break;

				case KeyEvent.KEYCODE_VOLUME_DOWN:
					message = (TextView)findViewById(R.id.TV_volumedown);
				break;

				case KeyEvent.KEYCODE_POWER:
					message = (TextView)findViewById(R.id.TV_power);
					message.setTextColor(Color.rgb(255, 255, 0));

					message = (TextView)findViewById(R.id.TV_power);
				break;
				
				// Any other key returns here before the colour step, so message is only
				// dereferenced after one of the three cases has set it.
				default:
				return true;
			}
			
			// Color.rgb(255, 255, 0) is yellow, and nothing sets the colour back, so a label stays
			// marked once its key has been seen.
			message.setTextColor(Color.rgb(255, 255, 0));
			
			
	        super.onKeyUp(keyCode, event);
		}
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		TextView message = null;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        super.onKeyDown(keyCode, event);
		} else {
			switch(keyCode)
			{
				// Press and release both colour the same label, so a key is marked even if the
				// activity receives only one of the two events.
				case KeyEvent.KEYCODE_VOLUME_UP:
					message = (TextView)findViewById(R.id.TV_volumeup);
					mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
				break;

				case KeyEvent.KEYCODE_VOLUME_DOWN:
					message = (TextView)findViewById(R.id.TV_volumedown);
					mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
				break;
				
				case KeyEvent.KEYCODE_POWER:
					message = (TextView)findViewById(R.id.TV_power);
					mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
				break;
				
				default:
				return true;
			}
			
			message.setTextColor(Color.rgb(255, 255, 0));
		}

		return true;
	}
}
