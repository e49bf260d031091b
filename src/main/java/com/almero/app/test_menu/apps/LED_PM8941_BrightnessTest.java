/*
 * Sets the red, green and blue channels of an RGB LED to a brightness from 0 to 100, each from a
 * seek bar or from typed text plus a button. Both paths end in the static setLight, which writes
 * to one shared pan_brightness node through setLight_extra and then refreshes that channel's label
 * and seek bar. When the seek bar moves, it calls its listener, which calls setLight again. The
 * views are held in static fields, so setLight needs onCreate to have run first. Opening the
 * screen sets all three channels to 0.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LED_PM8941_BrightnessTest extends Activity{
	
	private static TextView mTxtBrightness_red;
	private static EditText mEditBrightness_red;
	private static SeekBar mSeekbarBrightness_red;
	private static Button mBtnOnoff_red;
	/**
	 * Holds the last value typed for red and sent by its button. The green and blue counterparts
	 * work the same way.
	 */
	private static int mBrightness_red = 0;
	
	private static TextView mTxtBrightness_green;
	private static EditText mEditBrightness_green;
	private static SeekBar mSeekbarBrightness_green;
	private static Button mBtnOnoff_green;
	private static int mBrightness_green = 0;

	private static TextView mTxtBrightness_blue;
	private static EditText mEditBrightness_blue;
	private static SeekBar mSeekbarBrightness_blue;
	private static Button mBtnOnoff_blue;
	private static int mBrightness_blue = 0;
	
    /**
     * All three listeners share this shape: they mirror the progress into the label and the text
     * box, then send it with setLight. setLight replaces the bare number in the label with the
     * full brightness and current text.
     */
    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_red = new SeekBar.OnSeekBarChangeListener(){
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    		mTxtBrightness_red.setText(String.valueOf(progress));
    		mEditBrightness_red.setText(String.valueOf(progress));
    		try{
    			// Any exception from the write or the view update is printed rather than thrown
    			// out of the callback.
    			setLight(0, progress);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	public void onStartTrackingTouch(SeekBar seekBar){}
    	public void onStopTrackingTouch(SeekBar seekBar){}
    };	

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_green = new SeekBar.OnSeekBarChangeListener(){
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    		mTxtBrightness_green.setText(String.valueOf(progress));
    		mEditBrightness_green.setText(String.valueOf(progress));
    		try{
    			setLight(1, progress);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	public void onStartTrackingTouch(SeekBar seekBar){}
    	public void onStopTrackingTouch(SeekBar seekBar){}
    };	

    private SeekBar.OnSeekBarChangeListener SeekBar_Listener_blue = new SeekBar.OnSeekBarChangeListener(){
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
    		mTxtBrightness_blue.setText(String.valueOf(progress));
    		mEditBrightness_blue.setText(String.valueOf(progress));
    		try{
    			setLight(2, progress);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	public void onStartTrackingTouch(SeekBar seekBar){}
    	public void onStopTrackingTouch(SeekBar seekBar){}
    };	
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.led_pm8941_brightnesstest);
        
        mTxtBrightness_red        		= (TextView)    findViewById(R.id.id_txt_brightness_red);
        mEditBrightness_red        		= (EditText)    findViewById(R.id.id_edit_brightness_red);
        mEditBrightness_red.setText(String.valueOf(0));
        mSeekbarBrightness_red        	= (SeekBar)     findViewById(R.id.id_seekbar_brightness_red);
        // Caps each seek bar at 100. A typed value above 100 is still written once; the bar then
        // clamps its position, and if that position changes, the listener writes 100.
        mSeekbarBrightness_red.setMax(100);
        mSeekbarBrightness_red.setOnSeekBarChangeListener(SeekBar_Listener_red);
 
        mBtnOnoff_red = (Button) findViewById(R.id.id_btn_onoff_red);
        mBtnOnoff_red.setText("RED");
        mBtnOnoff_red.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Empty or non-numeric text throws NumberFormatException, which is ignored
				// here.
				try{
					mBrightness_red = Integer.valueOf(mEditBrightness_red.getText().toString());
				}catch(NumberFormatException e){
					return;
				}
				
				setLight(0, mBrightness_red);
			}
		});

        
        mTxtBrightness_green       		= (TextView)    findViewById(R.id.id_txt_brightness_green);
        mEditBrightness_green        	= (EditText)    findViewById(R.id.id_edit_brightness_green);
        mEditBrightness_green.setText(String.valueOf(0));
        mSeekbarBrightness_green       	= (SeekBar)     findViewById(R.id.id_seekbar_brightness_green);
        mSeekbarBrightness_green.setMax(100);
        mSeekbarBrightness_green.setOnSeekBarChangeListener(SeekBar_Listener_green);
        
        mBtnOnoff_green = (Button) findViewById(R.id.id_btn_onoff_green);
        mBtnOnoff_green.setText("GREEN");
        mBtnOnoff_green.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try{
					mBrightness_green = Integer.valueOf(mEditBrightness_green.getText().toString());
				}catch(NumberFormatException e){
					return;
				}
				
				setLight(1, mBrightness_green);
			}
		});

        
        mTxtBrightness_blue       		= (TextView)    findViewById(R.id.id_txt_brightness_blue);
        mEditBrightness_blue        	= (EditText)    findViewById(R.id.id_edit_brightness_blue);
        mEditBrightness_blue.setText(String.valueOf(0));
        mSeekbarBrightness_blue       	= (SeekBar)     findViewById(R.id.id_seekbar_brightness_blue);
        mSeekbarBrightness_blue.setMax(100);
        mSeekbarBrightness_blue.setOnSeekBarChangeListener(SeekBar_Listener_blue);
        
        mBtnOnoff_blue = (Button) findViewById(R.id.id_btn_onoff_blue);
        mBtnOnoff_blue.setText("BLUE");
        mBtnOnoff_blue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try{
					mBrightness_blue = Integer.valueOf(mEditBrightness_blue.getText().toString());
				}catch(NumberFormatException e){
					return;
				}
				
				setLight(2, mBrightness_blue);
			}
		});       

		// Starting every channel at 0 writes 1, 2 and 4 in turn, which is the channel bit with
		// zero brightness.
		mBrightness_red = 0;
		setLight(0, mBrightness_red);

		mBrightness_green = 0;
		setLight(1, mBrightness_green);

		mBrightness_blue = 0;
		setLight(2, mBrightness_blue);
        }

	@Override
	public void onPause(){
		super.onPause();
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}

    /**
     * Packs channel and brightness into one number: bit id picks red, green or blue, and the
     * brightness is multiplied by 256 to sit above the channel bits. Example: green at 50 gives 2
     * + 12800 = 12802, written as the text "12802". Failures to open or write are ignored.
     */
    public static void setLight_extra(int id, int brightness){
	    try{
	    	// Low bits select the color channel, upper bits carry the brightness
	    	String strBrightness = String.valueOf((1 << id) + brightness * 256);
	    	byte[] byteBrightness = strBrightness.getBytes();
	    	
	    	File file = new File("/sys/class/leds/led:rgb_red/pan_brightness");
	    	FileOutputStream outputStream = new FileOutputStream(file);
	    	outputStream.write(byteBrightness);
	    	outputStream.close();
	    	}catch(FileNotFoundException e){
	    	}catch(IOException e){
	    	}
    }
	
    /**
     * Writes the value, then shows it with a current estimate of brightness * 12 / 100 mA using
     * integer division, so 100 shows 12 mA and 33 shows 3 mA. Moving the bar to a new value makes
     * it call its listener, which calls back here once more with the same value. The repeat stops
     * because the progress no longer changes. An id other than 0, 1 or 2 is still written but
     * updates no view.
     */
    public static void setLight(int id, int brightness){
    	setLight_extra(id,brightness);
    	
    	switch(id){
	    	case 0:
	    		mTxtBrightness_red.setText("Brightness : " + brightness + " (" + (brightness * 12) / 100 +" mA)");
	    		mSeekbarBrightness_red.setProgress(brightness);   
	    		break;
	    		
	    	case 1:
	    		mTxtBrightness_green.setText("Brightness : " + brightness + " (" + (brightness * 12) / 100 +" mA)");
	    		mSeekbarBrightness_green.setProgress(brightness);   
	    		break;
	    		
	    	case 2:
	    		mTxtBrightness_blue.setText("Brightness : " + brightness + " (" + (brightness * 12) / 100 +" mA)");
	    		mSeekbarBrightness_blue.setProgress(brightness);   
	    		break;
    	}
        
    }
    
}
