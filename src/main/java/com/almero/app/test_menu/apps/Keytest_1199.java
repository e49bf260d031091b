/*
 * Runs a hardware key check for Menu, Home and Back. Each release of one of those keys sets its
 * bit in mTest_Complete, beeps, turns that key's label yellow and stores the activity result
 * again, which turns to RESULT_OK once all three bits are set. onCreate builds the result Intent
 * and the tone generator that onKeyUp relies on, so it must run first. onKeyDown swallows every
 * key press and passes Back on only after a Back release has been counted.
 */
package com.almero.app.test_menu.apps;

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
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroWindow;

public class Keytest_1199 extends Activity {

    private ToneGenerator   mToneGenerator;
    Intent ret_Int;

	private int OEM_FLAG_INTERCEPT_HOME_KEY = 1;

    // test flag bit
    private int mTest_Complete = 0;
    private int mKey_Menu = 0x4;
    private int mKey_Home = 0x8;
    private int mKey_Back = 0x10;
    /**
     * 0x4|0x8|0x10 = 0x1C. Releasing Menu then Back leaves the mask at 0x14, and a Home release
     * brings it to 0x1C.
     */
    private int mKey_Test_OK = (mKey_Menu|mKey_Home|mKey_Back);
    private int mKey_Back_cnt = 0;
    
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.keytest_1199 );
        
        int pos = getIntent().getIntExtra("pos", 0);
        Log.e("Func_KeyTest_Without_Querty", "pos + " + pos);
        Uri data = Uri.parse("content:// keytest_1199");
        ret_Int = new Intent(null, data);
        ret_Int.putExtra("pos", pos);
        // The result starts as cancelled, so leaving before every key is seen reports failure. The
        // caller's "pos" (0 if absent) is echoed back in the Intent.
        setResult(Activity.RESULT_CANCELED, ret_Int);

        mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 		// OEM HOME KEY Disable
		AlmeroWindow.addAlmeroFlags(getWindow(), OEM_FLAG_INTERCEPT_HOME_KEY);
    }
    public void onDestroy() {
    	super.onDestroy();
    }  
    public void onResume() {    	
    	super.onResume();

    }
    public void onPause() {
    	super.onPause();
    }
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	if (keyCode == KeyEvent.KEYCODE_HOME){
    		mTest_Complete |= mKey_Home;
    	} else if (keyCode == KeyEvent.KEYCODE_BACK){
    		mTest_Complete |= mKey_Back;
    		mKey_Back_cnt++;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU){
    		mTest_Complete |= mKey_Menu;
    	} else {
    		// Any other key is consumed with no beep, no label change and no change to the result.
    		return true;
    	}

        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        
        TextView tv_k = null;
        
	        	if(keyCode == KeyEvent.KEYCODE_BACK){
        		tv_k = (TextView) findViewById( R.id.TV_backkey );
        	}
	        	else if(keyCode == KeyEvent.KEYCODE_HOME){
	        		tv_k = (TextView) findViewById( R.id.TV_homekey );       			
        	}
	        	else if(keyCode == KeyEvent.KEYCODE_MENU){
        		tv_k = (TextView) findViewById( R.id.TV_menukey );
        	}

        // ORing in a bit that is already set changes nothing, so only the first release of each
        // key can move the outcome.
        if (mTest_Complete == mKey_Test_OK)
        {
            	setResult(RESULT_OK, ret_Int);
        }
        else
        	setResult(RESULT_CANCELED, ret_Int);
        
        tv_k.setTextColor(Color.rgb(0xff, 0xff, 0x00));    	
    	super.onKeyUp(keyCode, msg);
    	
        return true;
    }
    
    // Back is only passed on once it has been released at least once
    public boolean onKeyDown(int keyCode, KeyEvent msg){
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Activity's own Back handling starts tracking on the down and acts on the matching
			// up. The first Back press therefore only records the key, and a later one can close
			// the screen with whatever result is stored by then.
			if(mKey_Back_cnt > 0)
				super.onKeyDown(keyCode, msg);
		}
		return true;
    }
    
    
}
