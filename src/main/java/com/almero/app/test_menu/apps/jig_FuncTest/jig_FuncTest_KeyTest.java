/*
 * Checks that both volume keys work. Releasing volume up or down turns its label yellow, beeps,
 * and sets a bit in a completion mask. The activity's result becomes RESULT_OK only once both bits
 * are set. The result intent carries the caller's "pos" extra back, and the back key still closes
 * the activity.
 */
package com.almero.app.test_menu.apps.jig_FuncTest;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class jig_FuncTest_KeyTest extends Activity {
	private int OEM_FLAG_INTERCEPT_HOME_KEY = 1;
	private Window mWindow;
	/**
	 * Mask of keys seen so far: bit 1 is volume up and bit 2 is volume down, so mKey_Test_OK (3)
	 * means both.
	 */
	private int mTest_Complete = 0;
	private int mKey_Volume_Up = 1;
	private int mKey_Volume_Down = 2;
	private int mKey_Test_OK = 3;
	private int mKey_Back_cnt = 0;
	private ToneGenerator mToneGenerator;
	
	Intent ret_Int;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.front_keytest);

		Intent intent = getIntent();
		int pos; 
		pos	= intent.getIntExtra("pos", 0);
		
		Log.e("jig_FuncTest_KeyTest", "pos + " + pos);
		
		Uri uri = Uri.parse("content:// Function_Keytest");
		
		ret_Int = new Intent(null,uri);
		ret_Int.putExtra("pos", pos);
		// Cancelled is the default, so leaving before both volume keys are released reports
		// failure.
		setResult(RESULT_CANCELED , ret_Int);
		
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
        
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        
        mWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
        mWindow.setAttributes(layoutParams);
	}
	
	@Override
	public void onDestroy(){

		super.onDestroy();	
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg)
	{
		TextView view; 
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				mTest_Complete |= mKey_Volume_Up;
				view = (TextView)findViewById(R.id.TV_volumeup);
				view.setTextColor(Color.rgb(255, 255, 0));
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mTest_Complete |= mKey_Volume_Down;
				view = (TextView)findViewById(R.id.TV_volumedown);
				view.setTextColor(Color.rgb(255, 255, 0));
				break;
				
			case KeyEvent.KEYCODE_BACK:
				break;
				
			default:
				return true;
		}
		
		mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		
		// Example: volume up alone gives 1, which is still cancelled; volume down afterwards gives
		// 1|2 = 3, which matches. Repeating a key leaves the mask unchanged.
		if(mTest_Complete == mKey_Test_OK)
		{
			setResult(RESULT_OK , ret_Int);
		}
		else
		{
			setResult(RESULT_CANCELED , ret_Int);
		}
		
		// For the back key, the framework finishes the activity here, after the result above has
		// been set.
		super.onKeyUp(keyCode, msg);
		
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{		
		// Only back reaches the framework, which starts tracking it for the matching key-up. Every
		// key returns true, so volume presses never change the volume.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			super.onKeyDown(keyCode, msg);
		}
		return true;
	}
}
