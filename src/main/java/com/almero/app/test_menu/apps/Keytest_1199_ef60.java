/*
 * Runs a hardware key check for Volume Up, Volume Down, Menu, Home and Back. Each release of one
 * of those keys sets its own bit in mTest_Complete, plays a beep, colours that key's label yellow
 * and stores the activity result again. The result becomes RESULT_OK only when all five bits are
 * present. onCreate must come first, because it creates the result Intent and the tone generator
 * used on every release. onKeyDown eats all key presses and lets Back through only after one Back
 * release has been counted.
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

public class Keytest_1199_ef60 extends Activity {

    private ToneGenerator   mToneGenerator;
    Intent ret_Int;
    private int OEM_FLAG_INTERCEPT_HOME_KEY = 1;    

    // test flag bit
    private int mTest_Complete = 0;
    private int mKey_Volume_Up = 0x1;
    private int mKey_Volume_Down = 0x2;
    private int mKey_Menu = 0x4;
    private int mKey_Home = 0x8;
    private int mKey_Back = 0x10;
    /**
     * Example: Volume Up, Volume Down and Back give 0x1|0x2|0x10 = 0x13. Adding Menu and Home
     * (0x4|0x8) reaches 0x1F, which equals this mask.
     */
    private int mKey_Test_OK = (mKey_Volume_Up|mKey_Volume_Down|mKey_Menu|mKey_Home|mKey_Back);//0x1F;
    private int mKey_Back_cnt = 0;
	
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.keytest_1199_ef60 );
        
        int pos = getIntent().getIntExtra("pos", 0);
        Log.e("KeyTest_1199_EF60", "pos + " + pos);
        Uri data = Uri.parse("content:// keytest_1199");
        ret_Int = new Intent(null, data);
        ret_Int.putExtra("pos", pos);
        // Starting from cancelled means that closing early reports a failed test. The caller's
        // "pos" extra (default 0) travels back in the result Intent.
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
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		mTest_Complete |= mKey_Volume_Up;
    	} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    		mTest_Complete |= mKey_Volume_Down;
    	} else if(keyCode == KeyEvent.KEYCODE_MENU){
    		mTest_Complete |= mKey_Menu;
    	} else if (keyCode == KeyEvent.KEYCODE_HOME){
    		mTest_Complete |= mKey_Home;
    	} else if(keyCode == KeyEvent.KEYCODE_BACK){
    		mTest_Complete |= mKey_Back;
    		mKey_Back_cnt++;
    	} else {
    		// Unlisted keys are consumed silently, and mTest_Complete and the result stay as they
    		// were.
    		return true;
    	}
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        TextView tv_k = null;
        
        // Every key that got past the chain above maps to one of these labels, so tv_k is set
        // before it is coloured below.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		tv_k = (TextView) findViewById( R.id.TV_volumeup );
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
    		tv_k = (TextView) findViewById( R.id.TV_volumedown );
    	}
    	else if(keyCode == KeyEvent.KEYCODE_HOME){
    		tv_k = (TextView) findViewById( R.id.TV_homekey );
    	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK){
    		tv_k = (TextView) findViewById( R.id.TV_backkey );
    	}
    	else if(keyCode == KeyEvent.KEYCODE_MENU){
    		tv_k = (TextView) findViewById( R.id.TV_menukey );
    	}
    	
        // The comparison is exact, and bits are only ever ORed in, so once all five keys have been
        // released the result stays RESULT_OK.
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
    			// With Activity's default Back handling the key must be tracked from its down
    			// event before the up acts on it. The first Back press therefore only marks the
    			// key, and a second press can leave the activity.
    			if(mKey_Back_cnt > 0)
    				super.onKeyDown(keyCode, msg);
    		}
    		return true;
    }

}
