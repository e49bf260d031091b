/*
 * Runs a key test screen where each released key turns its label blue and beeps, until all 53
 * counted keys have been seen. onCreate makes a fixed Access_nand_int_value call, builds a beeping
 * ToneGenerator, forces landscape and registers a receiver that turns the home label yellow when
 * system dialogs are closed. onKeyUp maps each key code to its label and stores newly passed
 * labels in mKeyViews. When the count reaches mMaxKeyCnt, every stored label turns red and
 * mTestComplete is set. Until then back presses are tracked, so only a long press of back closes
 * the screen, and power key events are consumed.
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
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class Func_KeyTest extends Activity {
	/**
	 * Matches the keys counted by onKeyUp: back, two volume keys, menu twice, search, 26 letters,
	 * 10 digits, space, comma, period, shift, alt, delete, enter and 4 arrows give 53.
	 */
	int mMaxKeyCnt = 53;
	/**
	 * Next free slot in mKeyViews; it goes up by one for each newly passed label.
	 */
	int mKeyTestCount = 0;
	private TextView[] mKeyViews;
	/**
	 * Set once every counted key has passed; after that back behaves normally on both press and
	 * release.
	 */
	boolean mTestComplete = false;
    Sky_access_nand mSky_accessnand = new Sky_access_nand();
    
	private ToneGenerator mToneGenerator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.func_keytest);
		int device=0;
		
		mSky_accessnand.Access_nand_int_value(0x10007001, 0x16, 1);
		
		Intent it = getIntent();
		device = 	it.getIntExtra("device", 0);
		// Either value of the device extra builds a generator on the system stream at maximum
		// volume.
		if (device == 0){
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		}else{
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		mKeyViews = new TextView[mMaxKeyCnt];
		// The phone closes its system dialogs when HOME is pressed, which marks the home label.
		registerReceiver(mIntentReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		Log.d("onConfigurationChanged", "Configuration.keyboardHidden :"+newConfig.keyboardHidden);
        
    	super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes the registration made in onCreate.
		unregisterReceiver(mIntentReceiver);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    	 
		// Beeps and turns the home label yellow, but does not add it to mKeyViews or the count.
		public void onReceive(Context context, Intent intent) {
			Log.d("kbkim", "Rcv homekey event");
			TextView key_view = (TextView)findViewById(R.id.TV_homekey);
        	mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        	key_view.setTextColor(Color.rgb(255, 255, 0));  //yellow
		}
    }; 

    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
    	// Power events are consumed here, so they never reach onKeyDown or onKeyUp.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_POWER){
    		Log.d("kbkim", "return true : dispatchKeyEvent: "+event.getKeyCode());
    		return true;    		
    	}
    	return super.dispatchKeyEvent(event);
    }    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Tracking back before the test is complete is what lets a long press reach
		// onKeyLongPress.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mTestComplete){
				super.onKeyDown(keyCode, event);
			}else{
				event.startTracking();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("onKeyDown", "keyCode: "+keyCode);

		boolean handled = true;
		TextView key_view;
		// Once the test is complete, back is passed to the default handling instead of being
		// counted as a key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mTestComplete) {	
			super.onKeyUp(keyCode, event);
			return true;
		}
		
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	key_view = (TextView)findViewById(R.id.TV_backkey);
        	break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            key_view = (TextView)findViewById(R.id.TV_volumeup);
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            key_view = (TextView)findViewById(R.id.TV_volumedown);
            break;
		// Menu passes in two steps: the first release turns both menu labels green and stores
		// TV_menukey_1, and the second turns both blue and stores TV_menukey. That is why menu
		// adds 2 to the count.
		case KeyEvent.KEYCODE_MENU:
			key_view = (TextView)findViewById(R.id.TV_menukey_1);
			TextView key_view2 = (TextView)findViewById(R.id.TV_menukey);
			if(key_view.getTextColors().getDefaultColor() == getResources().getColor(R.color.default_text_color)){
				key_view.setTextColor(getResources().getColor(R.color.green));
				key_view2.setTextColor(getResources().getColor(R.color.green));
				mKeyViews[mKeyTestCount++]= key_view;
			}else if(key_view.getTextColors().getDefaultColor() == getResources().getColor(R.color.green)){
				key_view.setTextColor(getResources().getColor(R.color.blue));
				key_view2.setTextColor(getResources().getColor(R.color.blue));
				mKeyViews[mKeyTestCount++]= key_view2;
			}
			break;

		case KeyEvent.KEYCODE_SEARCH:
			key_view = (TextView)findViewById(R.id.TV_searchkey_1);
			   break;			
		case KeyEvent.KEYCODE_A:
			key_view = (TextView)findViewById(R.id.a_key_view);
		    break;
		case KeyEvent.KEYCODE_B:
			key_view = (TextView)findViewById(R.id.b_key_view);
		    break;
		case KeyEvent.KEYCODE_C:
			key_view = (TextView)findViewById(R.id.c_key_view);
		    break;
		case KeyEvent.KEYCODE_D:
			key_view = (TextView)findViewById(R.id.d_key_view);
		    break;
		case KeyEvent.KEYCODE_E:
			key_view = (TextView)findViewById(R.id.e_key_view);
		    break;
		case KeyEvent.KEYCODE_F:
			key_view = (TextView)findViewById(R.id.f_key_view);
		    break;
		case KeyEvent.KEYCODE_G:
			key_view = (TextView)findViewById(R.id.g_key_view);
		    break;
		case KeyEvent.KEYCODE_H:
			key_view = (TextView)findViewById(R.id.h_key_view);
		    break;
		case KeyEvent.KEYCODE_I:
			key_view = (TextView)findViewById(R.id.i_key_view);
		    break;
		case KeyEvent.KEYCODE_J:
			key_view = (TextView)findViewById(R.id.j_key_view);
		    break;
		case KeyEvent.KEYCODE_K:
			key_view = (TextView)findViewById(R.id.k_key_view);
		    break;
		case KeyEvent.KEYCODE_L:
			key_view = (TextView)findViewById(R.id.l_key_view);
		    break;
		case KeyEvent.KEYCODE_M:
			key_view = (TextView)findViewById(R.id.m_key_view);
		    break;
		case KeyEvent.KEYCODE_N:
			key_view = (TextView)findViewById(R.id.n_key_view);
		    break;
		case KeyEvent.KEYCODE_O:
			key_view = (TextView)findViewById(R.id.o_key_view);
		    break;
		case KeyEvent.KEYCODE_P:
			key_view = (TextView)findViewById(R.id.p_key_view);
		    break;
		case KeyEvent.KEYCODE_Q:
			key_view = (TextView)findViewById(R.id.q_key_view);
		    break;
		case KeyEvent.KEYCODE_R:
			key_view = (TextView)findViewById(R.id.r_key_view);
		    break;
		case KeyEvent.KEYCODE_S:
			key_view = (TextView)findViewById(R.id.s_key_view);
		    break;		    
		case KeyEvent.KEYCODE_T:
			key_view = (TextView)findViewById(R.id.t_key_view);
		    break;
		case KeyEvent.KEYCODE_U:
			key_view = (TextView)findViewById(R.id.u_key_view);
		    break;
		case KeyEvent.KEYCODE_V:
			key_view = (TextView)findViewById(R.id.v_key_view);
		    break;
		case KeyEvent.KEYCODE_W:
			key_view = (TextView)findViewById(R.id.w_key_view);
		    break;
		case KeyEvent.KEYCODE_X:
			key_view = (TextView)findViewById(R.id.x_key_view);
		    break;
		case KeyEvent.KEYCODE_Y:
			key_view = (TextView)findViewById(R.id.y_key_view);
		    break;
		case KeyEvent.KEYCODE_Z:
			key_view = (TextView)findViewById(R.id.z_key_view);
		    break;
		case KeyEvent.KEYCODE_0:
			key_view = (TextView)findViewById(R.id.n0_key_view);
		    break;
		case KeyEvent.KEYCODE_1:
			key_view = (TextView)findViewById(R.id.n1_key_view);
		    break;
		case KeyEvent.KEYCODE_2:
			key_view = (TextView)findViewById(R.id.n2_key_view);
		    break;
		case KeyEvent.KEYCODE_3:
			key_view = (TextView)findViewById(R.id.n3_key_view);
		    break;
		case KeyEvent.KEYCODE_4:
			key_view = (TextView)findViewById(R.id.n4_key_view);
		    break;
		case KeyEvent.KEYCODE_5:
			key_view = (TextView)findViewById(R.id.n5_key_view);
		    break;
		case KeyEvent.KEYCODE_6:
			key_view = (TextView)findViewById(R.id.n6_key_view);
		    break;
		case KeyEvent.KEYCODE_7:
			key_view = (TextView)findViewById(R.id.n7_key_view);
		    break;
		case KeyEvent.KEYCODE_8:
			key_view = (TextView)findViewById(R.id.n8_key_view);
		    break;
		case KeyEvent.KEYCODE_9:
			key_view = (TextView)findViewById(R.id.n9_key_view);
		    break;
		case KeyEvent.KEYCODE_SPACE:
			key_view = (TextView)findViewById(R.id.space_key_view);
		    break;
		case KeyEvent.KEYCODE_COMMA:
			key_view = (TextView)findViewById(R.id.comma_key_view);
		    break;
		case KeyEvent.KEYCODE_PERIOD:
			key_view = (TextView)findViewById(R.id.dot_key_view);
		    break;
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			key_view = (TextView)findViewById(R.id.shift_key_view);
		    break;
        case KeyEvent.KEYCODE_ALT_LEFT:
			key_view = (TextView)findViewById(R.id.fn_key_view);
		    break;
		case KeyEvent.KEYCODE_DEL:
			key_view = (TextView)findViewById(R.id.back_space_key_view);
		    break;
		case KeyEvent.KEYCODE_ENTER:
			key_view = (TextView)findViewById(R.id.enter_key_view);
			Log.e("keytest", "KEYCODE_ENTER is pressed!!!!");
		    break;
		case KeyEvent.KEYCODE_DPAD_UP:
			key_view = (TextView)findViewById(R.id.up_arrow_key_view);
		    break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			key_view = (TextView)findViewById(R.id.down_arrow_key_view);
		    break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			key_view = (TextView)findViewById(R.id.left_arrow_key_view);
		    break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			key_view = (TextView)findViewById(R.id.right_arrow_key_view);
		    break;
		// Unmapped keys return true without a beep or any count change.
		default:
			return handled;
		}


		mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		int color1 =key_view.getTextColors().getDefaultColor();
		Log.e("keytest", "color value1 is "+Integer.toHexString(color1));
		Log.e("keytest", "color value2 is "+Integer.toHexString(getResources().getColor(R.color.default_text_color)));
		// Only a label still in the default colour is counted, so pressing the same key again adds
		// nothing; a menu label left green matches neither branch.
		if(key_view.getTextColors().getDefaultColor() == getResources().getColor(R.color.default_text_color)){
			key_view.setTextColor(getResources().getColor(R.color.blue));
			mKeyViews[mKeyTestCount++]= key_view;
		}else if(key_view.getTextColors().getDefaultColor() == getResources().getColor(R.color.blue)){
			key_view.setTextColor(getResources().getColor(R.color.blue));
		}
		Log.e("keytest", "mKeyTestCount is "+mKeyTestCount);
		// With 53 slots and 53 counted labels, this runs when the last new key arrives and turns
		// every stored label red.
		if(mKeyTestCount == mMaxKeyCnt){
			for(int i=0; i<mMaxKeyCnt;i++)
				mKeyViews[i].setTextColor(getResources().getColor(R.color.red));
			mTestComplete = true;
		}
		
		
		return false;
	}
	
	/**
	 * A long press of back finishes the screen and returns false; any other long press goes to the
	 * default handler and returns true.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		Log.e("keytest", "Long Key is pressed!!!!");
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = false;
			finish();
		}else
			super.onKeyLongPress(keyCode, event);
		
		return handled;
	}
}
