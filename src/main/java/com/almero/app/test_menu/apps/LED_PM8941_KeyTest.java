/*
 * Tests the menu and back key backlights, each with a seek bar from 0 to 255 and a toggle button.
 * Each change is written as decimal text to that key's sysfs brightness node. Every path goes
 * through the static setLight, which stores the value, writes it, and refreshes the label, seek
 * bar and button text for that key. Both lights are switched off whenever the screen pauses,
 * resumes or is destroyed, so each visit starts dark.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LED_PM8941_KeyTest extends Activity{
	
	private static TextView mTxtBrightness_menu_key;
	private static SeekBar mSeekbarBrightness_menu_key;
	private static Button mBtnOnoff_menu_key;
	/**
	 * Holds the current menu key brightness as last set by setLight or by the end of a drag. The
	 * button reads it to choose between on and off.
	 */
	private static int mBrightness_menu_key = 0;
	
	private static TextView mTxtBrightness_back_key;
	private static SeekBar mSeekbarBrightness_back_key;
	private static Button mBtnOnoff_back_key;
	private static int mBrightness_back_key = 0;
	
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_menu_key = new SeekBar.OnSeekBarChangeListener(){
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    		// Sets the label to the bare number, which setLight then overwrites with the
    		// "Brightness : " text.
    		mTxtBrightness_menu_key.setText(String.valueOf(progress));
    		try{
    			setLight(0, progress);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	public void onStartTrackingTouch(SeekBar seekBar){
    		
    	}
    	public void onStopTrackingTouch(SeekBar seekBar){
    		mBrightness_menu_key = seekBar.getProgress();
    	}
    };	

    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_back_key = new SeekBar.OnSeekBarChangeListener(){
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    		mTxtBrightness_back_key.setText(String.valueOf(progress));
    		try{
    			setLight(1, progress);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	public void onStartTrackingTouch(SeekBar seekBar){
    		
    	}
    	public void onStopTrackingTouch(SeekBar seekBar){
    		mBrightness_back_key = seekBar.getProgress();
    	}
    };	
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.led_pm8941_keytest);
        
        mTxtBrightness_menu_key        		= (TextView)    findViewById(R.id.id_txt_brightness_menu_key);
        mSeekbarBrightness_menu_key        	= (SeekBar)     findViewById(R.id.id_seekbar_brightness_menu_key);
        mSeekbarBrightness_menu_key.setMax(255);
        mSeekbarBrightness_menu_key.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_menu_key);
        
        mBtnOnoff_menu_key = (Button) findViewById(R.id.id_btn_onoff_menu_key);
        mBtnOnoff_menu_key.setText("MENU LED");
        mBtnOnoff_menu_key.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Any nonzero level, including one set by the seek bar, counts as on, so the click
				// turns the light off. Only a level of 0 makes the click turn it fully on at 255.
				if (mBrightness_menu_key == 0)
					setLight(0, 255);
				else
					setLight(0, 0);
					
			}
		});
        
        mTxtBrightness_back_key       		= (TextView)    findViewById(R.id.id_txt_brightness_back_key);
        mSeekbarBrightness_back_key       	= (SeekBar)     findViewById(R.id.id_seekbar_brightness_back_key);
        mSeekbarBrightness_back_key.setMax(255);
        mSeekbarBrightness_back_key.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_back_key);
        
        mBtnOnoff_back_key = (Button) findViewById(R.id.id_btn_onoff_back_key);
        mBtnOnoff_back_key.setText("BACK LED");
        mBtnOnoff_back_key.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (mBrightness_back_key == 0)
					setLight(1, 255);
				else
					setLight(1, 0);
					
			}
		});
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		setLight(0, 0);
		setLight(1, 0);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Resets both lights to 0 on every return to the screen, including the first, by which
		// time onCreate has bound the views that setLight needs.
		setLight(0, 0);
		setLight(1, 0);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		
		setLight(0, 0);
		setLight(1, 0);
	}
	
    /**
     * Handles only ids 0 (menu) and 1 (back); any other id does nothing. The value is not
     * range-checked here, and the seek bar clamps only its own position to 0..255. A changed value
     * moves the seek bar, whose listener calls back here once with the same value, so a button
     * press writes twice. Write failures are ignored and the views still update.
     */
    public static void setLight(int id, int brightness){
    	String brightness_value;
    	byte[] byte_brightness;
	    
    	switch(id){
	    	case 0:
	    		mBrightness_menu_key = brightness;
	    		brightness_value = String.valueOf(mBrightness_menu_key);
	    		byte_brightness  = brightness_value.getBytes();
	    	    try{   	    		
	    	    	File file = new File("/sys/class/leds/kpdbl_menu/brightness");
	    	    	FileOutputStream outputStream = new FileOutputStream(file);
	    	    	outputStream.write(byte_brightness);
	    	    	outputStream.close();
	    	    	}catch(FileNotFoundException e){
	    	    	}catch(IOException e){
	    	    	}
	    	    mTxtBrightness_menu_key.setText("Brightness : " + mBrightness_menu_key);
	    		mSeekbarBrightness_menu_key.setProgress(mBrightness_menu_key);

	    		// The label names the action the next click performs: at 0, the click turns the
	    		// light on.
	    		if (mBrightness_menu_key == 0)
	    			mBtnOnoff_menu_key.setText("MENU LED ON");
	    		else
	    			mBtnOnoff_menu_key.setText("MENU LED OFF");
	    	    
	    		break;
	    		
	    	case 1:
	    		// The back key case mirrors the menu case with its own node and views.
	    		mBrightness_back_key = brightness;
	    		brightness_value = String.valueOf(mBrightness_back_key);
	    		byte_brightness  = brightness_value.getBytes();
	    	    try{   	    		
	    	    	File file = new File("/sys/class/leds/kpdbl_back/brightness");
	    	    	FileOutputStream outputStream = new FileOutputStream(file);
	    	    	outputStream.write(byte_brightness);
	    	    	outputStream.close();
	    	    	}catch(FileNotFoundException e){
	    	    	}catch(IOException e){
	    	    	}
	    	    
	    	    mTxtBrightness_back_key.setText("Brightness : " + mBrightness_back_key);
	    		mSeekbarBrightness_back_key.setProgress(mBrightness_back_key);
	    		
	    		if (mBrightness_back_key == 0)
	    			mBtnOnoff_back_key.setText("BACK LED ON");
	    		else
	    			mBtnOnoff_back_key.setText("BACK LED OFF");
	    	    
	    		break;
	    		
    	}
    }
    
}
