/*
 * Key test screen that checks that MENU, HOME and BACK each get released at least once. Each
 * release sets one bit in mTest_Complete, beeps and turns that key's label yellow. The result
 * intent, carrying back the caller's "pos", starts as canceled and becomes OK once all three bits
 * are set. The caller therefore gets OK only if every key was seen before the screen closed.
 * onKeyDown swallows the first BACK press so it can be counted, and later presses are passed on.
 */
package com.almero.app.test_menu.apps.jig_LcdTest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.almero.framework.AlmeroWindow;

public class jig_LcdTest_KeyTest extends Activity 
{
	Intent				ret_Int;
	private ToneGenerator mToneGenerator;
	
	private Window			mWindow;
	
	private int OEM_FLAG_INTERCEPT_HOME_KEY = 1;

	/**
	 * Bit mask of keys released so far: MENU 1, HOME 2, BACK 4.
	 */
	private int mTest_Complete;
	private int mKey_Menu;
	private int mKey_Home;
	private int mKey_Back;
	private int mKey_Test_OK;
	private int mKey_Back_cnt;
	
	public jig_LcdTest_KeyTest() 
	{
		super();
		
		mTest_Complete 	= 0;
		mKey_Menu		= 1;
		mKey_Home		= 2;
		mKey_Back		= 4;
		// 7 is 1|2|4, the mask with all three keys seen.
		mKey_Test_OK	= 7;
		mKey_Back_cnt   = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams 	attrs;

		setContentView(R.layout.jig_lcdtest_keytest);
	
		Intent i = getIntent();	
		int pos = i.getIntExtra("pos", 0);
		Log.e("jig_LcdTest_KeyTest","pos + " + pos);

		Uri data = Uri.parse("content:// Function_Keytest");
		ret_Int = new Intent(null, data);
		ret_Int.putExtra("pos", pos);
								
		// Canceled is the default, so leaving before every key is seen reports failure.
		setResult(RESULT_CANCELED, ret_Int);
	
	//---------------------------------------------------------
	// To play the key tones.
	//---------------------------------------------------------
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,ToneGenerator.MAX_VOLUME); 	
	
	//---------------------------------------------------------
	// Set Orientation
	//---------------------------------------------------------
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	
		mWindow = getWindow();
		// HOME handling in onKeyUp depends on the HOME key being delivered to this activity.
		AlmeroWindow.addAlmeroFlags(mWindow, OEM_FLAG_INTERCEPT_HOME_KEY);
		attrs = mWindow.getAttributes();
		mWindow.setAttributes(attrs);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		mWindow = getWindow();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) 
	{					
		TextView   mKey_View;

		switch(keyCode)
		{
		
			case KeyEvent.KEYCODE_MENU:					
				mTest_Complete |= mKey_Menu;
				mKey_View = (TextView)findViewById(R.id.TV_menukey);
			break;
		
			case KeyEvent.KEYCODE_HOME:
				mTest_Complete |= mKey_Home;
				mKey_View = (TextView)findViewById(R.id.TV_homekey);					
			break;
		
			case KeyEvent.KEYCODE_BACK:
				mTest_Complete |= mKey_Back;
				// Read by onKeyDown to decide whether BACK may reach the default handler.
				mKey_Back_cnt++;
				mKey_View = (TextView)findViewById(R.id.TV_backkey);
				
			break;

			default:
		
			// Other keys are consumed with no beep, no label change and no change to the result.
			return true;
		}
				   
		mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		
		// For example, MENU then BACK gives 1|4 = 5, which stays canceled, and a following HOME
		// gives 7, which sets OK.
		if (mTest_Complete == mKey_Test_OK)
		{
			setResult(RESULT_OK, ret_Int);
		}
		else
		{
			setResult(RESULT_CANCELED, ret_Int);
		}
		
		mKey_View.setTextColor(Color.rgb(255,255,0));
		// The default handler can close the screen on BACK only for presses whose down event
		// onKeyDown also passed on.
		super.onKeyUp(keyCode, event);
		 
		return true;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{				
		// The first BACK press is swallowed so the key can be tested without leaving
		if(keyCode != KeyEvent.KEYCODE_BACK || mKey_Back_cnt > 0)
			super.onKeyDown(keyCode, event);
		
		 return true;
	}
	
}
