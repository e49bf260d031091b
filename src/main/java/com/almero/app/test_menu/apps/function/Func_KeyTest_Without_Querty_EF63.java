/*
 * Runs a portrait hardware-key test like the six-key version, but with five keys: volume up,
 * volume down, menu, home and back. Each release ORs that key's bit into mTest_Complete, beeps and
 * paints its label yellow. The result intent prepared in onCreate stays CANCELED until the mask
 * holds all five bits, and then becomes OK. onPause calls the NAND library only for a complete
 * mask. The first BACK release only marks the key; the second one closes the screen.
 */
package com.almero.app.test_menu.apps.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;
import com.almero.framework.AlmeroWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Func_KeyTest_Without_Querty_EF63 extends Activity {

	private ToneGenerator mToneGenerator;
	  
	/**
	 * Flag value added to the window through AlmeroWindow in onCreate.
	 */
	private int OEM_FLAG_INTERCEPT_HOME_KEY = 0x01;
	
	// bit mask of the keys pressed so far
	private int mTest_Complete = 0x00;
	private int mKey_Volume_Up = 0x01;
	private int mKey_Volume_Down = 0x02;
	private int mKey_Menu = 0x04;
	private int mKey_Home = 0x08;
	private int mKey_Back = 0x10;
	/**
	 * All five bits together: 0x01|0x02|0x04|0x08|0x10 = 0x1F; with no dome bit, no key here ever
	 * sets 0x20.
	 */
	private int mKey_Test_OK = 0x1F;
	
	/**
	 * Incremented on each BACK release; onKeyDown lets BACK reach the default handler only once
	 * this is above zero.
	 */
	private int mKey_Back_cnt = 0;

	/* result intent carrying the caller's position */
	Intent ret_Int;
	Sky_access_nand mSky_accessnand = new Sky_access_nand();// NAND access library
	
	public String mModelName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.func_keytest_ef63);
	    
	    // Index from the caller, copied into ret_Int so each result returns it.
	    int pos = this.getIntent().getIntExtra("pos",0);
	    Log.e("Func_KeyTest_Without_Querty", "pos + " + pos);

	    Uri ui = Uri.parse("content:// Function_Keytest");
	    ret_Int = new Intent((String) null,ui);
		ret_Int.putExtra("pos", pos);
		// Stays the result if the screen ends before all five keys are seen.
		setResult(RESULT_CANCELED,ret_Int);
	  
	    mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		AlmeroWindow.addAlmeroFlags(getWindow(), OEM_FLAG_INTERCEPT_HOME_KEY);

		// Read before playLed runs, because playLed compares it; a null becomes UNKNOWN and
		// selects the four gpled nodes.
		mModelName = SystemProperties.get("ro.almero.model.name");
	    if(mModelName == null) mModelName = "UNKNOWN";
	    Log.e("Func_KeyTest_Without_Querty", "MODEL_NAME=" + mModelName);

	    playLed(255);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		playLed(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();

	    // Evaluated on every pause, so a completed test repeats this call each time the screen
	    // pauses.
	    if (mTest_Complete == mKey_Test_OK) mSky_accessnand.Access_nand_int_value(268464129,22,1); 
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    TextView tv = null;
	    // Only five key codes are handled; every other key returns true at the default case with
	    // no beep and no result change.
	    switch(keyCode) {
	    	case KeyEvent.KEYCODE_VOLUME_UP:
	    		mTest_Complete = mTest_Complete | mKey_Volume_Up;
	    		tv = (TextView)findViewById(R.id.TV_volumeup);
	    		break;
	    	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    		mTest_Complete = mTest_Complete | mKey_Volume_Down;
	    		tv = (TextView)findViewById(R.id.TV_volumedown);
	    		break;
	    	case KeyEvent.KEYCODE_MENU:
	    		mTest_Complete = mTest_Complete | mKey_Menu;
	    		tv = (TextView)findViewById(R.id.TV_menukey);
	    		break;

	    	case KeyEvent.KEYCODE_HOME:
	    		mTest_Complete = mTest_Complete | mKey_Home;
	    		tv = (TextView)findViewById(R.id.TV_homekey);
	    		break;
	    	case KeyEvent.KEYCODE_BACK:
	    		mTest_Complete = mTest_Complete | mKey_Back;
	    		mKey_Back_cnt++;
	    		tv = (TextView)findViewById(R.id.TV_backkey);
	    		break;
	    	default:
	    		return true;
	    }
	    mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		// Example: menu, home and back give 0x04|0x08|0x10 = 0x1C, which is not 0x1F, so the
		// result stays CANCELED until both volume keys are also released.
		if(mTest_Complete == mKey_Test_OK){
		    	setResult(RESULT_OK,ret_Int);
		}
		else{
		    	setResult(RESULT_CANCELED,ret_Int);
		    }
	    
		// FFFF00 = yellow
		tv.setTextColor(Color.rgb(255,255,0)); 
	    // For BACK this closes the screen only when onKeyDown passed the down event on and it was
	    // tracked, which happens from the second BACK onward.
	    super.onKeyUp(keyCode, event);           
	    return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // All key downs are consumed; the first BACK is withheld so that its release only records
	    // the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK && mKey_Back_cnt > 0) {
	    	super.onKeyDown(keyCode, event);
		}
		return true;
	}

    // write errors on the LED nodes are ignored
    public void playLed(int value) { 
    	// Turns value into its decimal text, such as "0" or "255", and writes it to each
    	// brightness node: two lp5523 channel nodes on the three EF59 models and four gpled nodes
    	// otherwise. A failure on one node leaves the other writes unaffected.
    	String strValue = String.valueOf(value); 
    	byte[] data = strValue.getBytes(); 

	if(!mModelName.equalsIgnoreCase("EF59S") 
		&& !mModelName.equalsIgnoreCase("EF59K")
		&& !mModelName.equalsIgnoreCase("EF59L"))
	{
	    	try { 
	    		File f = new File("/sys/class/leds/gpled_0/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	} 

	    	try { 
	    		File f = new File("/sys/class/leds/gpled_1/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	} 

	    	try { 
	    		File f = new File("/sys/class/leds/gpled_2/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	} 

	    	try { 
	    		File f = new File("/sys/class/leds/gpled_3/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	}
	}
	else
	{
	    	try { 
	    		File f = new File("/sys/class/leds/lp5523:channel4/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	} 

	    	try { 
	    		File f = new File("/sys/class/leds/lp5523:channel5/brightness"); 
	    		FileOutputStream fos = new FileOutputStream(f); 
	    		fos.write(data); 
	    		fos.close(); 
	    	} catch (FileNotFoundException ex) { 
	    	} catch (IOException ex) { 
	    	} 
	}
    }
}
