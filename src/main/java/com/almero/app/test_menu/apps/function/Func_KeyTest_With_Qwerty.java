/*
 * Runs a keyboard test screen that waits for each of 49 keys to be released once. The first
 * release of a key turns its label blue, and once all 49 have been seen every counted label turns
 * red. onCreate sizes mKeyViews from mMaxKeyCnt, and onKeyUp fills it in press order, with
 * mKeyTestCount as the index. mTestComplete then unlocks normal BACK handling in onKeyDown and
 * onKeyUp. Before completion the only way out is a long BACK press, which onKeyDown makes possible
 * by tracking the event so that onKeyLongPress is called. A broadcast receiver beeps and marks the
 * home label yellow, but it never changes the count.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class Func_KeyTest_With_Qwerty extends Activity {

	/**
	 * Target count, equal to the number of key cases in onKeyUp: search and menu (2), letters
	 * (26), digits (10), seven editing and modifier keys and four arrows, so 2+26+10+7+4 = 49.
	 */
	int mMaxKeyCnt = 49;
	/**
	 * Number of distinct keys seen so far and the next free slot in mKeyViews; it only grows, and
	 * only when a label still shows the default color.
	 */
	int mKeyTestCount = 0;
	/**
	 * Set once mKeyTestCount reaches mMaxKeyCnt; from then on BACK takes the default path instead
	 * of being held.
	 */
	boolean mTestComplete = false;
	/**
	 * Labels in the order their keys were first released, so completion repaints exactly those.
	 */
	private TextView[] mKeyViews;
	private ToneGenerator mToneGenerator;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();// NAND access library

	/**
	 * Registered in onCreate after mToneGenerator is created, which the beep here relies on, and
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("kbkim" , "Rcv homekey event");
			TextView tv = (TextView)findViewById(R.id.TV_homekey);
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
			tv.setTextColor(Color.rgb(255,255,0));
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.func_keytest_with_qwerty);
        // Calls the NAND library with fixed arguments as soon as the layout is set, whether or not
        // the test later completes.
        mSky_accessnand.Access_nand_int_value(268464129,22,1);
        int device = getIntent().getIntExtra("device", 0);
		if (device == 0)
		{
			// Volume 100 is the ToneGenerator maximum; the beep plays on the system stream.
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		}
		else
		{
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // A missing setting reads as 0, which counts as not provisioned. In that case the home
        // label is shown and the target stays at the 49 keys the onKeyUp switch can count.
        if(Settings.Secure.getInt(getContentResolver(),Settings.Secure.DEVICE_PROVISIONED, 0) == 0){
            TextView tv = (TextView)findViewById(R.id.TV_homekey);
            tv.setVisibility(View.VISIBLE);
            mMaxKeyCnt = 49;
        }
        // Must follow the provisioning check. Allocating earlier would size the array before the
        // target is final.
        mKeyViews = new TextView[mMaxKeyCnt];
        // The phone closes its system dialogs when HOME is pressed, which marks the home label.
        registerReceiver(mIntentReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the keyboard hidden state before the default handling; the test keeps no state
		// tied to configuration.
		int hiddenFlag = newConfig.keyboardHidden;
		Log.d("onConfigurationChanged","Configuration.keyboardHidden :" + hiddenFlag);
		super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mIntentReceiver);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	}
    
    @Override
    public void onPause(){
    	super.onPause();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true for POWER ends dispatch here, so it never reaches onKeyDown or onKeyUp;
		// every other key follows the normal dispatch.
		boolean ret = false;
		// swallow the power key so it does not interrupt the test
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			Log.d("kbkim","return true : dispatchKeyEvent: "+event.getKeyCode());  
			ret = true;
		}
		else
			ret = super.dispatchKeyEvent(event);
		return ret;	
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key down is consumed by returning true. After completion BACK goes to the default
        // handler, which lets the matching up event close the screen; before that, tracking the
        // event is what lets a held BACK reach onKeyLongPress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTestComplete) {
                super.onKeyDown(keyCode, event);
            } else {
                event.startTracking();
            }
        }
        return true;
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        TextView tv = null;
        Log.d("onKeyDown" , "keyCode: "+keyCode);
        // After completion BACK is handed to the default up handling, which ends the screen when
        // the down event was tracked; before completion BACK falls to the default case below and
        // is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && mTestComplete) {
        	super.onKeyUp(keyCode, event);
        	return true;
        }
        // Maps each counted key to its own label, so no label is counted for two keys; any other
        // key code returns early with no beep and no count.
        switch(keyCode) {
        	case KeyEvent.KEYCODE_SEARCH:
                tv = (TextView)findViewById(R.id.TV_searchkey);
                break;
        	case KeyEvent.KEYCODE_MENU:
                tv = (TextView)findViewById(R.id.TV_menukey);
                break;
        	case KeyEvent.KEYCODE_A:
                tv = (TextView)findViewById(R.id.a_key_view);
                break;
        	case KeyEvent.KEYCODE_B:
                tv = (TextView)findViewById(R.id.b_key_view);
                break;
        	case KeyEvent.KEYCODE_C:
                tv = (TextView)findViewById(R.id.c_key_view);
                break;
        	case KeyEvent.KEYCODE_D:
                tv = (TextView)findViewById(R.id.d_key_view);
                break;
        	case KeyEvent.KEYCODE_E:
                tv = (TextView)findViewById(R.id.e_key_view);
                break;
        	case KeyEvent.KEYCODE_F:
                tv = (TextView)findViewById(R.id.f_key_view);
                break;
        	case KeyEvent.KEYCODE_G:
                tv = (TextView)findViewById(R.id.g_key_view);
                break;
        	case KeyEvent.KEYCODE_H:
                tv = (TextView)findViewById(R.id.h_key_view);
                break;
        	case KeyEvent.KEYCODE_I:
                tv = (TextView)findViewById(R.id.i_key_view);
                break;
        	case KeyEvent.KEYCODE_J:
                tv = (TextView)findViewById(R.id.j_key_view);
                break;
        	case KeyEvent.KEYCODE_K:
                tv = (TextView)findViewById(R.id.k_key_view);
                break;
        	case KeyEvent.KEYCODE_L:
                tv = (TextView)findViewById(R.id.l_key_view);
                break;
        	case KeyEvent.KEYCODE_M:
                tv = (TextView)findViewById(R.id.m_key_view);
                break;
        	case KeyEvent.KEYCODE_N:
                tv = (TextView)findViewById(R.id.n_key_view);
                break;
        	case KeyEvent.KEYCODE_O:
                tv = (TextView)findViewById(R.id.o_key_view);
                break;
        	case KeyEvent.KEYCODE_P:
                tv = (TextView)findViewById(R.id.p_key_view);
                break;
        	case KeyEvent.KEYCODE_Q:
                tv = (TextView)findViewById(R.id.q_key_view);
                break;
        	case KeyEvent.KEYCODE_R:
                tv = (TextView)findViewById(R.id.r_key_view);
                break;
        	case KeyEvent.KEYCODE_S:
                tv = (TextView)findViewById(R.id.s_key_view);
                break;
        	case KeyEvent.KEYCODE_T:
                tv = (TextView)findViewById(R.id.t_key_view);
                break;
        	
        	case KeyEvent.KEYCODE_U:
                tv = (TextView)findViewById(R.id.u_key_view);
                break;
        	case KeyEvent.KEYCODE_V:
                tv = (TextView)findViewById(R.id.v_key_view);
                break;
        	case KeyEvent.KEYCODE_W:
                tv = (TextView)findViewById(R.id.w_key_view);
                break;
        	case KeyEvent.KEYCODE_X:
                tv = (TextView)findViewById(R.id.x_key_view);
                break;
        	case KeyEvent.KEYCODE_Y:
                tv = (TextView)findViewById(R.id.y_key_view);
                break;
        	case KeyEvent.KEYCODE_Z:
                tv = (TextView)findViewById(R.id.z_key_view);
                break;
        	
        	case KeyEvent.KEYCODE_0:
                tv = (TextView)findViewById(R.id.n0_key_view);
                break;
        	case KeyEvent.KEYCODE_1:
                tv = (TextView)findViewById(R.id.n1_key_view);
                break;
        	case KeyEvent.KEYCODE_2:
                tv = (TextView)findViewById(R.id.n2_key_view);
                break;
        	case KeyEvent.KEYCODE_3:
                tv = (TextView)findViewById(R.id.n3_key_view);
                break;
        	case KeyEvent.KEYCODE_4:
                tv = (TextView)findViewById(R.id.n4_key_view);
                break;
        	case KeyEvent.KEYCODE_5:
                tv = (TextView)findViewById(R.id.n5_key_view);
                break;
        	case KeyEvent.KEYCODE_6:
                tv = (TextView)findViewById(R.id.n6_key_view);
                break;
        	case KeyEvent.KEYCODE_7:
                tv = (TextView)findViewById(R.id.n7_key_view);
                break;
        	case KeyEvent.KEYCODE_8:
                tv = (TextView)findViewById(R.id.n8_key_view);
                break;
        	case KeyEvent.KEYCODE_9:
                tv = (TextView)findViewById(R.id.n9_key_view);
                break;
        	
        	case KeyEvent.KEYCODE_COMMA:
                tv = (TextView)findViewById(R.id.comma_key_view);
                break;
        	case KeyEvent.KEYCODE_PERIOD:
                tv = (TextView)findViewById(R.id.dot_key_view);
             	break;
        	case KeyEvent.KEYCODE_SHIFT_LEFT:
                tv = (TextView)findViewById(R.id.shift_key_view);
                break;
        	case KeyEvent.KEYCODE_DEL:
                tv = (TextView)findViewById(R.id.back_space_key_view);
                break;
        	case KeyEvent.KEYCODE_ENTER:
                tv = (TextView)findViewById(R.id.enter_key_view);
                Log.e("keytest", "KEYCODE_ENTER is pressed!!!!");
                break;
        	case KeyEvent.KEYCODE_SPACE:
                tv = (TextView)findViewById(R.id.space_key_view);
                break;
        	case KeyEvent.KEYCODE_ALT_LEFT:
                tv = (TextView)findViewById(R.id.fn_key_view);
                break;
        	case KeyEvent.KEYCODE_DPAD_DOWN:
                tv = (TextView)findViewById(R.id.down_arrow_key_view);
                break;
        	case KeyEvent.KEYCODE_DPAD_UP:
                tv = (TextView)findViewById(R.id.up_arrow_key_view);
                break;
        	case KeyEvent.KEYCODE_DPAD_LEFT:
                tv = (TextView)findViewById(R.id.left_arrow_key_view);
                break;
        	case KeyEvent.KEYCODE_DPAD_RIGHT:
                tv = (TextView)findViewById(R.id.right_arrow_key_view);
                break;                                   
        	default:
                return true;
        }
        // Every case above assigns tv before its break, so tv is set here unless the layout lacks
        // that id.
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        // Logs the label's current color and the default color in hex for comparison with the
        // check below.
        int color1 = tv.getTextColors().getDefaultColor();
        Log.e("keytest", "color value1 is " + Integer.toHexString(color1));
        Log.e("keytest", "color value2 is " + Integer.toHexString(getResources().getColor(R.color.default_text_color)));
        // first press of a key: mark it blue and count it once
        if (tv.getTextColors().getDefaultColor() == getResources().getColor(R.color.default_text_color)) {
        	tv.setTextColor(getResources().getColor(R.color.blue));
        	mKeyViews[mKeyTestCount++] = tv;
        } else 
        {
        	 if(tv.getTextColors().getDefaultColor() == getResources().getColor(R.color.blue))
        	 {
        		 tv.setTextColor(getResources().getColor(R.color.blue));
        	 }
        }
        Log.e("keytest", "mKeyTestCount is " + mKeyTestCount);
        // Met on the press that brings the count to the target: after 48 distinct keys, the 49th
        // new key makes mKeyTestCount 49, every stored label is repainted red and BACK is
        // unlocked.
        if (mKeyTestCount == mMaxKeyCnt) {
        	for (int i = 0; i < mMaxKeyCnt; i++) {
        		mKeyViews[i].setTextColor(getResources().getColor(R.color.red));
        	}
        	mTestComplete = true;
        }        
        return false;
    }
    
    @Override
    public boolean onKeyLongPress(int KeyCode, KeyEvent event) {
    	Log.e("keytest", "Long Key is pressed!!!!");
    	if (KeyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return false;
		} else {
			super.onKeyLongPress(KeyCode, event);
			return true;
		}
	}
}
