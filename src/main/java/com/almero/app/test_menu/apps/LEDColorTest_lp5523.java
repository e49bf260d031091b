/*
 * Runs a test screen that sets eight LED channels of an lp5523 controller from the UI, writing
 * each level as decimal text to the controller's sysfs brightness files. Each of the eight slider
 * listeners and eight toggle buttons calls the static setLight, which records the level in a
 * static field, hands it to setLight_extra for the file writes, and then refreshes that LED's
 * text, slider and button label. All views and levels are static, so setLight may only run after
 * onCreate has filled them in. onCreate, onPause and onResume all drive every LED to 0, and
 * onCreate and onDestroy bracket the screen's life with calls on Sky_ctrl_drv.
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
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test screen for the LEDs driven by the lp5523 controller.
 */
public class LEDColorTest_lp5523 extends Activity {

    /**
     * Created in onCreate, called with 101 there and with 100 in onDestroy; being static, a second
     * instance of the screen replaces the one held here.
     */
    private static Sky_ctrl_drv mSkyCtrlDrv;
    
    /**
     * Static so the static setLight can move them; each is found in onCreate and given a range of
     * 0 to 255, matching the values setLight writes.
     */
    private static SeekBar mSeekbarBrightness_menu_key;
    private static SeekBar mSeekbarBrightness_back_key;
    private static SeekBar mSeekbarBrightness_red;
    private static SeekBar mSeekbarBrightness_green;
    private static SeekBar mSeekbarBrightness_blue;
    private static SeekBar mSeekbarBrightness_red_2;
    private static SeekBar mSeekbarBrightness_green_2;
    private static SeekBar mSeekbarBrightness_blue_2;
    
    /**
     * Each listener first sets its view to the bare slider value, but setLight then overwrites it
     * with the longer brightness text, so the bare number never stays.
     */
    private static TextView mTxtBrightness_menu_key;
    private static TextView mTxtBrightness_back_key;
    private static TextView mTxtBrightness_red;
    private static TextView mTxtBrightness_green;
    private static TextView mTxtBrightness_blue;
    private static TextView mTxtBrightness_red_2;
    private static TextView mTxtBrightness_green_2;
    private static TextView mTxtBrightness_blue_2;

    /**
     * Each button toggles its LED between 0 and 255; setLight changes the label so it always names
     * the action the next press will take.
     */
    private static Button mBtnOnoff_menu_key;
    private static Button mBtnOnoff_back_key;
    private static Button mBtnOnoff_red;
    private static Button mBtnOnoff_green;
    private static Button mBtnOnoff_blue;
    private static Button mBtnOnoff_red_2;
    private static Button mBtnOnoff_green_2;
    private static Button mBtnOnoff_blue_2;

    /**
     * Last level passed to setLight for each LED, kept in 0 to 255 by the UI; the toggle buttons
     * read these to decide whether to switch on or off.
     */
    private static int mBrightness_menu_key = 0;
    private static int mBrightness_back_key = 0;
    
    private static int mBrightness_red = 0;
    private static int mBrightness_green = 0;
    private static int mBrightness_blue = 0;
    private static int mBrightness_red_2 = 0;
    private static int mBrightness_green_2 = 0;
    private static int mBrightness_blue_2 = 0;
    
    
    //SeekBar.OnSeekBarChangeListener
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_menu_key = new SeekBar.OnSeekBarChangeListener() 
    {
        // Runs both for user drags and for setProgress calls made inside setLight, which is why
        // the handler must tolerate being entered again with the same value.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            // Replaced within the same call by the text setLight writes.
            mTxtBrightness_menu_key.setText(String.valueOf(progress));

            try 
            {
            	// Id 0 is the menu key LED; setLight calls setProgress on this same bar, which
            	// reenters this method only if the value changed, so the nested call stops after
            	// one extra pass.
            	setLight(0, progress);
            } 
            catch(Exception e) 
            {
                // Failures, for example views not yet set, are only printed, so a dragged slider
                // never takes the screen down.
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        // Stores the final value when the drag ends; setLight has already stored the same value on
        // every step, so both paths agree.
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_menu_key = seekBar.getProgress(); 	
        }
    };
    
    
    /**
     * Drives id 7, the back key LED; the ids do not follow the order the fields are declared in,
     * so each listener's id has to match the table on setLight.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_back_key = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_back_key.setText(String.valueOf(progress));

            try 
            {
            	setLight(7, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_back_key = seekBar.getProgress(); 	
        }
    };
    
        
    
    /**
     * Drives id 1, the right red LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_red = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_red.setText(String.valueOf(progress));

            try 
            {
            	setLight(1, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_red = seekBar.getProgress();
        }
    };
    
    
    /**
     * Drives id 2, the right green LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_green = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_green.setText(String.valueOf(progress));

            try 
            {
            	setLight(2, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_green = seekBar.getProgress(); 	
        }
    };
    
    
    /**
     * Drives id 3, the right blue LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_blue = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_blue.setText(String.valueOf(progress));

            try 
            {
            	setLight(3, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_blue = seekBar.getProgress();
        }
    };
    
    
    /**
     * Drives id 4, the left red LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_red_2 = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_red_2.setText(String.valueOf(progress));
            try 
            {
            	setLight(4, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_red_2 = seekBar.getProgress(); 	
        }
    };
    
        
    
    /**
     * Drives id 5, the left green LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_green_2 = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_green_2.setText(String.valueOf(progress));
            try 
            {
            	setLight(5, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_green_2 = seekBar.getProgress(); 	
        }
    };
    
    
    /**
     * Drives id 6, the left blue LED.
     */
    private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_blue_2 = new SeekBar.OnSeekBarChangeListener() 
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        {   
            mTxtBrightness_blue_2.setText(String.valueOf(progress));
            try 
            {
            	setLight(6, progress);
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) 
        {
        	mBrightness_blue_2 = seekBar.getProgress(); 	
        }
    };
    
    
    /**
     * onCreate
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        
        // Must exist before onDestroy, which calls it with no null check; it is made before any
        // view so the driver call precedes the first LED write.
        mSkyCtrlDrv = new Sky_ctrl_drv();

        // Paired with the call using 100 in onDestroy.
        mSkyCtrlDrv.Sky_Ctrl_Led(101);
                

        // Set request orientation to Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set a layout
        setContentView(R.layout.ledtest_lp5523);

        // Button Light 
        mTxtBrightness_menu_key = (TextView) findViewById(R.id.id_txt_brightness_menu_key);
        // Views must be looked up after setContentView, since findViewById searches the layout it
        // installed.
        mSeekbarBrightness_menu_key = (SeekBar) findViewById(R.id.id_seekbar_brightness_menu_key);
        // Caps the slider at 255, so progress values passed to setLight stay in 0 to 255.
        mSeekbarBrightness_menu_key.setMax(255);
        // Attached before the LED OFF block below, so the setProgress calls there can report back
        // through this listener.
        mSeekbarBrightness_menu_key.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_menu_key); 
        
        mBtnOnoff_menu_key = (Button)findViewById(R.id.id_btn_onoff_menu_key);
        mBtnOnoff_menu_key.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Reads the stored level: 0 gives 255, anything else, such as a slider left at
        		// 100, gives 0, so repeated presses alternate between full and off. Unlike the
        		// listeners, no exception is caught here.
        		if (mBrightness_menu_key == 0)    setLight(0, 255);
        		else                              setLight(0, 0);
        	}
        });
          
      
        mTxtBrightness_back_key = (TextView) findViewById(R.id.id_txt_brightness_back_key);
        mSeekbarBrightness_back_key = (SeekBar) findViewById(R.id.id_seekbar_brightness_back_key);
        mSeekbarBrightness_back_key.setMax(255);
        mSeekbarBrightness_back_key.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_back_key); 
        
        mBtnOnoff_back_key = (Button)findViewById(R.id.id_btn_onoff_back_key);
        mBtnOnoff_back_key.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 7, the back key LED.
        		if (mBrightness_back_key == 0)    setLight(7, 255);
        		else                              setLight(7, 0);
        	}
        });
        
        
        mTxtBrightness_red = (TextView) findViewById(R.id.id_txt_brightness_red);
        mSeekbarBrightness_red = (SeekBar) findViewById(R.id.id_seekbar_brightness_red);
        mSeekbarBrightness_red.setMax(255);
        mSeekbarBrightness_red.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_red); 
        
        mBtnOnoff_red = (Button)findViewById(R.id.id_btn_onoff_red);
        mBtnOnoff_red.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 1, the right red LED.
        		if (mBrightness_red == 0)    setLight(1, 255);
        		else                         setLight(1, 0);
        	}
        });
        
        
        mTxtBrightness_green = (TextView) findViewById(R.id.id_txt_brightness_green);
        mSeekbarBrightness_green = (SeekBar) findViewById(R.id.id_seekbar_brightness_green);
        mSeekbarBrightness_green.setMax(255);
        mSeekbarBrightness_green.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_green); 
        
        mBtnOnoff_green = (Button)findViewById(R.id.id_btn_onoff_green);
        mBtnOnoff_green.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 2, the right green LED.
        		if (mBrightness_green == 0)    setLight(2, 255);
        		else                           setLight(2, 0);
        	}
        });
        
        
        mTxtBrightness_blue = (TextView) findViewById(R.id.id_txt_brightness_blue);
        mSeekbarBrightness_blue = (SeekBar) findViewById(R.id.id_seekbar_brightness_blue);
        mSeekbarBrightness_blue.setMax(255);
        mSeekbarBrightness_blue.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_blue); 
        
        mBtnOnoff_blue = (Button)findViewById(R.id.id_btn_onoff_blue);
        mBtnOnoff_blue.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 3, the right blue LED.
        		if (mBrightness_blue == 0)    setLight(3, 255);
        		else                          setLight(3, 0);
        	}
        });
        
        
        mTxtBrightness_red_2 = (TextView) findViewById(R.id.id_txt_brightness_red_2);
        mSeekbarBrightness_red_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_red_2);
        mSeekbarBrightness_red_2.setMax(255);
        mSeekbarBrightness_red_2.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_red_2); 
        
        mBtnOnoff_red_2 = (Button)findViewById(R.id.id_btn_onoff_red_2);
        mBtnOnoff_red_2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 4, the left red LED.
        		if (mBrightness_red_2 == 0)    setLight(4, 255);
        		else                         setLight(4, 0);
        	}
        });
        
        
        mTxtBrightness_green_2 = (TextView) findViewById(R.id.id_txt_brightness_green_2);
        mSeekbarBrightness_green_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_green_2);
        mSeekbarBrightness_green_2.setMax(255);
        mSeekbarBrightness_green_2.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_green_2); 
        
        mBtnOnoff_green_2 = (Button)findViewById(R.id.id_btn_onoff_green_2);
        mBtnOnoff_green_2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 5, the left green LED.
        		if (mBrightness_green_2 == 0)    setLight(5, 255);
        		else                             setLight(5, 0);
        	}
        });
        
        
        mTxtBrightness_blue_2 = (TextView) findViewById(R.id.id_txt_brightness_blue_2);
        mSeekbarBrightness_blue_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_blue_2);
        mSeekbarBrightness_blue_2.setMax(255);
        mSeekbarBrightness_blue_2.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_blue_2); 
        
        mBtnOnoff_blue_2 = (Button)findViewById(R.id.id_btn_onoff_blue_2);
        mBtnOnoff_blue_2.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		// Same toggle for id 6, the left blue LED.
        		if (mBrightness_blue_2 == 0)    setLight(6, 255);
        		else                            setLight(6, 0);
        	}
        });
        
          
        // LED OFF
        mBrightness_menu_key = 0;
        // This block has to follow every findViewById above, because setLight updates the text,
        // slider and button of each LED and would reach null views otherwise; it leaves every
        // label reading ON.
        setLight(0, mBrightness_menu_key);
        
        mBrightness_back_key = 0;
        setLight(7, mBrightness_back_key);
        
        mBrightness_red = 0;
        setLight(1, mBrightness_red);
        
        mBrightness_green = 0;
        setLight(2, mBrightness_green);
        
        mBrightness_blue = 0;
        setLight(3, mBrightness_blue);
        
        mBrightness_red_2 = 0;
        // The argument is 0 here, since mBrightness_red was reset a few lines above.
        setLight(4, mBrightness_red);
        
        mBrightness_green_2 = 0;
        setLight(5, mBrightness_green);
        
        mBrightness_blue_2 = 0;
        setLight(6, mBrightness_blue);
    }

    
    /**
     * Switching every channel off keeps the LEDs from staying lit while the screen is hidden; the
     * views still exist at this point, so setLight can update them.
     */
    public void onPause() {
        super.onPause();
        
        // Covers all eight ids, 0 through 7, so no channel keeps its last level.
        setLight(0, 0);
        setLight(1, 0);
        setLight(2, 0);
        setLight(3, 0);
        setLight(4, 0);
        setLight(5, 0);
        setLight(6, 0);
        setLight(7, 0);
    }
    
    
    /**
     * Resuming also forces all eight LEDs to 0, so returning to the screen always starts dark with
     * sliders at 0, whatever was set before the pause.
     */
    public void onResume() {
        super.onResume();
        
        setLight(0, 0);
        setLight(1, 0);
        setLight(2, 0);
        setLight(3, 0);
        setLight(4, 0);
        setLight(5, 0);
        setLight(6, 0);
        setLight(7, 0);
    }
    
    
    /**
     * Releases the driver state that onCreate set up; no LED write happens here, since onPause
     * already set every channel to 0.
     */
    public void onDestroy() {
        super.onDestroy();
        
        // Second half of the pair started with 101 in onCreate.
        mSkyCtrlDrv.Sky_Ctrl_Led(100);
    }
    
    /**
     * 
     * @param id
     * - LED type
     * @param brightness
     * - value of brighess
     */
    public static void setLight_extra(int id, int brightness)
    {
    	// Each case writes one channel's brightness file; an id outside 0 to 7 matches no case,
    	// writes no channel file, and still reaches the channel8 write below with 3.
    	switch(id){
    	case 0 :
            // LED (menu), led channel4
            try {
            	// The level goes out as decimal text, so 128 is written as the three characters 1,
            	// 2 and 8 rather than as a single byte.
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 0 maps to channel4; the full id to channel table is in the comment on
                // setLight.
                File file_ws2_menu = new File("/sys/class/leds/lp5523:channel4/brightness");
                // Opening with FileOutputStream replaces the file's contents, which a sysfs
                // attribute takes as a fresh value on each write.
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2_menu);        
                outputStream_ws2.write(byteBrightness); 
                // FileNotFoundException is caught before IOException because it is a subclass;
                // either failure is dropped with no message, so a missing channel file leaves the
                // UI showing a level the LED never got.
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            // Without break the next case would also run and write the same level to another
            // channel.
            break;
            
    	case 1 :
    		// RED (right-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 1 maps to channel6.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel6/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);   
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 2 :
    		// GREEN (right-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 2 maps to channel0.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel0/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 3 :
    		// BLUE (right-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 3 maps to channel1.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel1/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 4 :
    		// RED (left-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 4 maps to channel7.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel7/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 5 :
    		// GREEN (left-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 5 maps to channel2.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel2/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 6 :
    		// BLUE (left-down)
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 6 maps to channel3.
                File file_ws2 = new File("/sys/class/leds/lp5523:channel3/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
            
    	case 7 :
    		// BACK
            try {
            	String strBrightness = String.valueOf(brightness);
                byte[] byteBrightness = strBrightness.getBytes();
                // Id 7 maps to channel5, so the two key LEDs sit on channels 4 and 5.
                File file_ws2_back = new File("/sys/class/leds/lp5523:channel5/brightness");
                FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2_back);        
                outputStream_ws2.write(byteBrightness);      
                outputStream_ws2.close();
            } catch(FileNotFoundException e) {
                //NOP
            } catch(IOException e) {
                //NOP
            }
            break;
    	}
        // Channel 8 gets 1 for the key LEDs and 3 for the color LEDs
        int control_num;
        // For example, setLight_extra(7, 200) writes 200 to channel5 and then 1 to channel8, while
        // setLight_extra(2, 200) writes 200 to channel0 and then 3 to channel8; channel8 is
        // written after every channel write, even at level 0.
        if((id==0)||(id==7))
            control_num = 1;
        else
        	control_num = 3;
        
        // Runs after the channel write, and its failures are dropped the same way, so the two
        // writes can succeed or fail on their own.
        try {
        	String strBrightness = String.valueOf(control_num);
            byte[] byteBrightness = strBrightness.getBytes();
            File control_file = new File("/sys/class/leds/lp5523:channel8/brightness");
            FileOutputStream outputStream_control = new FileOutputStream(control_file);        
            outputStream_control.write(byteBrightness);      
            outputStream_control.close();
        } catch(FileNotFoundException e) {
            //NOP
        } catch(IOException e) {
            //NOP
        }
    }
    
    
    /**
     * Set a brightness of each LED
     * @param id
     * - LED type
     * 0 : Menu LED (CH4)
     * 1 : Right Red LED (CH6)
     * 2 : Right Green LED (CH0)
     * 3 : Right Blue LED (CH1)
     * 4 : Left Red LED (CH7)
     * 5 : Left Green LED (CH2)
     * 6 : Left Blue LED (CH3)
     * 7 : Back LED (CH5)
     * @param brightness
     * - value of brighess
     */
    public static void setLight(int id, int brightness)
    {
        // The record, the file write and the UI refresh happen in that order: the field is set
        // first because the reentrant call from setProgress reads it, and the UI is updated last
        // so it shows the value just written.
        switch(id)
        {
        case 0:
            // Stored before the write so the toggle button sees the new level even if the sysfs
            // write fails.
            mBrightness_menu_key = brightness;
            // Touches only the hardware; everything after this line only updates the UI.
            setLight_extra(0, mBrightness_menu_key);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_menu_key.setText("Brightness : " + mBrightness_menu_key + " (" 
                    + (mBrightness_menu_key/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_menu_key.setProgress( mBrightness_menu_key );
            
            // Button title
            if ( mBrightness_menu_key == 0 )    mBtnOnoff_menu_key.setText("MENU LED ON");
            else                                mBtnOnoff_menu_key.setText("MENU LED OFF");
            // The text shows the level and a figure of the level divided by 10 in integer math, so
            // 255 reads "Brightness : 255 (25 mA)" and 9 reads "Brightness : 9 (0 mA)".
            break;
            
            
        // Same steps for the right red LED, whose slider and button belong to the red fields.
        case 1:
            mBrightness_red = brightness;
            // Sent to channel6 by setLight_extra.
            setLight_extra(1, mBrightness_red);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_red.setText("Brightness : " + mBrightness_red + " (" 
                    + (mBrightness_red/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_red.setProgress( mBrightness_red );
            
            // Button title
            if ( mBrightness_red == 0 )    mBtnOnoff_red.setText("RIGHT RED LED ON");
            else                           mBtnOnoff_red.setText("RIGHT RED LED OFF");
            // A level of 0 sets the label to the ON action, any other level to OFF.
            break;
            
            
        // Same steps for the right green LED.
        case 2:
            mBrightness_green = brightness;
            // Sent to channel0 by setLight_extra.
            setLight_extra(2, mBrightness_green);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_green.setText("Brightness : " + mBrightness_green + " (" 
                    + (mBrightness_green/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_green.setProgress( mBrightness_green );
            
            // Button title
            if ( mBrightness_green == 0 )    mBtnOnoff_green.setText("RIGHT GREEN LED ON");
            else                             mBtnOnoff_green.setText("RIGHT GREEN LED OFF");
            break;
            
            
        // Same steps for the right blue LED.
        case 3:
            mBrightness_blue = brightness;
            // Sent to channel1 by setLight_extra.
            setLight_extra(3, mBrightness_blue);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_blue.setText("Brightness : " + mBrightness_blue + " (" 
                    + (mBrightness_blue/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_blue.setProgress( mBrightness_blue );
            
            // Button title
            if ( mBrightness_blue == 0 )    mBtnOnoff_blue.setText("RIGHT BLUE LED ON");
            else                            mBtnOnoff_blue.setText("RIGHT BLUE LED OFF");
            break;
            
            
        // Same steps for the left red LED, which uses the fields ending in _2.
        case 4:
            mBrightness_red_2 = brightness;
            // Sent to channel7 by setLight_extra.
            setLight_extra(4, mBrightness_red_2);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_red_2.setText("Brightness : " + mBrightness_red_2 + " (" 
                    + (mBrightness_red_2/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_red_2.setProgress( mBrightness_red_2 );
            
            // Button title
            if ( mBrightness_red_2 == 0 )    mBtnOnoff_red_2.setText("LEFT RED LED ON");
            else                             mBtnOnoff_red_2.setText("LEFT RED LED OFF");
            break;
            
            
        // Same steps for the left green LED.
        case 5:
            mBrightness_green_2 = brightness;
            // Sent to channel2 by setLight_extra.
            setLight_extra(5, mBrightness_green_2);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_green_2.setText("Brightness : " + mBrightness_green_2 + " (" 
                    + (mBrightness_green_2/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_green_2.setProgress( mBrightness_green_2 );
            
            // Button title
            if ( mBrightness_green_2 == 0 )    mBtnOnoff_green_2.setText("LEFT GREEN LED ON");
            else                               mBtnOnoff_green_2.setText("LEFT GREEN LED OFF");
            break;
            
            
        // Same steps for the left blue LED.
        case 6:
            mBrightness_blue_2 = brightness;
            // Sent to channel3 by setLight_extra.
            setLight_extra(6, mBrightness_blue_2);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_blue_2.setText("Brightness : " + mBrightness_blue_2 + " (" 
                    + (mBrightness_blue_2/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_blue_2.setProgress( mBrightness_blue_2 );
            
            // Button title
            if ( mBrightness_blue_2 == 0 )    mBtnOnoff_blue_2.setText("LEFT BLUE LED ON");
            else                              mBtnOnoff_blue_2.setText("LEFT BLUE LED OFF");
            break;
            
        
        // The back key LED is id 7 although its fields sit next to the menu key's, which is id 0.
        case 7:
            mBrightness_back_key = brightness;
            // Sent to channel5 by setLight_extra.
            setLight_extra(7, mBrightness_back_key);
            
            // LED ON/OFF Text or Button change
            mTxtBrightness_back_key.setText("Brightness : " + mBrightness_back_key + " (" 
                    + (mBrightness_back_key/10) + " mA)");
            
            // seek bar
            mSeekbarBrightness_back_key.setProgress( mBrightness_back_key );
            
            // Button title
            if ( mBrightness_back_key == 0 )    mBtnOnoff_back_key.setText("BACK LED ON");
            else                                mBtnOnoff_back_key.setText("BACK LED OFF");
            // Like the menu key case, this one causes a 1 to be written to channel8.
            break;
            

        // An unknown id changes nothing, neither the fields, the files nor the UI, because
        // setLight_extra is called only from inside the matching cases.
        default :
            break;
        }
    }
}
