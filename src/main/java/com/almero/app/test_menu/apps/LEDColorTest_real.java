/*
 * Runs a test screen for eight LED channels, each with a slider, a label and an on/off button.
 * Every level change is written as decimal text to a sysfs brightness file. All input goes through
 * the static setLight, which stores the level in a static field, calls setLight_extra to write the
 * channel file and a shared channel8 file, then updates the label, slider and button text.
 * onCreate must run first, because setLight uses the static views that onCreate binds. onCreate,
 * onPause and onResume each set every channel to zero, so the LEDs are off whenever the screen
 * opens, resumes or pauses.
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
 * Channel ids used throughout, as the button texts in setLight show: 0 is the menu key, 1 to 3 are
 * right red, green and blue, 4 to 6 are left red, green and blue, and 7 is the back key.
 */
public class LEDColorTest_real extends Activity {

	/**
	 * Widgets for channel 0. Every widget field is static so that the static setLight can reach
	 * it, and each onCreate call overwrites it with the views of the newest instance.
	 */
	private static TextView mTxtBrightness_menu_key;
	private static Button mBtnOnoff_menu_key;
	/**
	 * The last level setLight stored for this channel. The on/off button reads it to decide
	 * whether a click switches fully on or fully off.
	 */
	private static int mBrightness_menu_key = 0;
	private static SeekBar mSeekbarBrightness_menu_key;
	
	private static TextView mTxtBrightness_back_key;
	private static Button mBtnOnoff_back_key;
	private static int mBrightness_back_key = 0;
	private static SeekBar mSeekbarBrightness_back_key;
	
	private static TextView mTxtBrightness_red;
	private static Button mBtnOnoff_red;
	private static int mBrightness_red = 0;
	private static SeekBar mSeekbarBrightness_red;

	private static TextView mTxtBrightness_green;
	private static Button mBtnOnoff_green;
	private static int mBrightness_green = 0;
	private static SeekBar mSeekbarBrightness_green;

	private static TextView mTxtBrightness_blue;
	private static Button mBtnOnoff_blue;
	private static int mBrightness_blue = 0;
	private static SeekBar mSeekbarBrightness_blue;
	
	private static TextView mTxtBrightness_red_2;
	private static Button mBtnOnoff_red_2;
	private static int mBrightness_red_2 = 0;
	private static SeekBar mSeekbarBrightness_red_2;

	private static TextView mTxtBrightness_green_2;
	private static Button mBtnOnoff_green_2;
	private static int mBrightness_green_2 = 0;
	private static SeekBar mSeekbarBrightness_green_2;

	private static TextView mTxtBrightness_blue_2;
	private static Button mBtnOnoff_blue_2;
	private static int mBrightness_blue_2 = 0;
	private static SeekBar mSeekbarBrightness_blue_2;

	
	 private static com.almero.test.Sky_ctrl_drv mSkyCtrlDrv;
	
	/**
	 * Slider listener for channel 0. The seven listeners below differ only in the label they
	 * update and the channel id they pass to setLight.
	 */
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_menu_key = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// This bare number is shown only briefly, because setLight replaces it with
			// "Brightness : N" in the same call.
			mTxtBrightness_menu_key.setText(String.valueOf(progress));
			

			try {
				// setLight calls setProgress with this same value. The progress is unchanged, so
				// the SeekBar fires no further callback and the calls do not loop. Any runtime
				// exception from the UI updates is printed and ignored.
				setLight(0,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			// setLight has already stored this value during onProgressChanged, so this assignment
			// writes the same number again.
			mBrightness_menu_key = (int) seekBar.getProgress();
		}

	};

	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_back_key = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_back_key.setText(String.valueOf(progress));

			try {
				// The back key uses id 7, and setLight_extra routes that id to channel5.
				setLight(7,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_back_key = (int) seekBar.getProgress();
		}

	};
	
	/**
	 * The right-side colours use ids 1 to 3, which setLight_extra routes to channel6, channel0 and
	 * channel1.
	 */
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_red = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_red.setText(String.valueOf(progress));

			try {
				setLight(1,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_red = (int) seekBar.getProgress();
		}

	};

	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_green = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_green.setText(String.valueOf(progress));

			try {
				setLight(2,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_green = (int) seekBar.getProgress();
		}

	};
	
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_blue = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_blue.setText(String.valueOf(progress));

			try {
				setLight(3,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_blue = (int) seekBar.getProgress();
		}

	};
	
	/**
	 * The left-side colours use ids 4 to 6, which setLight_extra routes to channel7, channel2 and
	 * channel3.
	 */
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_red_2 = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_red_2.setText(String.valueOf(progress));

			try {
				setLight(4,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_red_2 = (int) seekBar.getProgress();
		}

	};

	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_green_2 = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_green_2.setText(String.valueOf(progress));

			try {
				setLight(5,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_green_2 = (int) seekBar.getProgress();
		}

	};
	
	private SeekBar.OnSeekBarChangeListener buttonLight_SeekBar_Listener_blue_2 = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			mTxtBrightness_blue_2.setText(String.valueOf(progress));

			try {
				setLight(6,progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

			mBrightness_blue_2 = (int) seekBar.getProgress();
		}

	};
	
	/**
	 * Builds the screen. For each channel it binds the label, slider and button, caps the slider
	 * at 255 and attaches listeners. It then drives every channel to zero, so the hardware and the
	 * UI start out in agreement.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkyCtrlDrv = new Sky_ctrl_drv();
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ledtest_lp5523);

		mTxtBrightness_menu_key = (TextView) findViewById(R.id.id_txt_brightness_menu_key);
		mSeekbarBrightness_menu_key = (SeekBar) findViewById(R.id.id_seekbar_brightness_menu_key);

		
		// 255 is the top value that both the slider and the on/off buttons send. setLight does not
		// clamp, so this cap is the only range limit on slider input.
		mSeekbarBrightness_menu_key.setMax(255);
		mSeekbarBrightness_menu_key
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_menu_key);

		mBtnOnoff_menu_key = (Button) findViewById(R.id.id_btn_onoff_menu_key);
		mBtnOnoff_menu_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle is chosen from the stored level, not from the button text. Any
				// nonzero level, for example 40 from the slider, goes to 0, and 0 goes to 255.
				if (mBrightness_menu_key == 0) {
					setLight(0,255);
				} else {
					setLight(0,0);
				}

			}

		});
		
		mTxtBrightness_back_key = (TextView) findViewById(R.id.id_txt_brightness_back_key);
		mSeekbarBrightness_back_key = (SeekBar) findViewById(R.id.id_seekbar_brightness_back_key);

		mSeekbarBrightness_back_key.setMax(255);
		mSeekbarBrightness_back_key
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_back_key);

		mBtnOnoff_back_key = (Button) findViewById(R.id.id_btn_onoff_back_key);
		mBtnOnoff_back_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_back_key == 0) { 
					setLight(7,255);
				} else { 
					setLight(7,0);
				}

			}

		});
		
		mTxtBrightness_red = (TextView) findViewById(R.id.id_txt_brightness_red);
		mSeekbarBrightness_red = (SeekBar) findViewById(R.id.id_seekbar_brightness_red);

		mSeekbarBrightness_red.setMax(255);
		mSeekbarBrightness_red
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_red);

		mBtnOnoff_red = (Button) findViewById(R.id.id_btn_onoff_red);
		mBtnOnoff_red.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_red == 0) {
					setLight(1,255);
				} else {
					setLight(1,0);
				}

			}

		});
		
		mTxtBrightness_green = (TextView) findViewById(R.id.id_txt_brightness_green);
		mSeekbarBrightness_green = (SeekBar) findViewById(R.id.id_seekbar_brightness_green);
		mSeekbarBrightness_green.setMax(255);
		mSeekbarBrightness_green
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_green);

		mBtnOnoff_green = (Button) findViewById(R.id.id_btn_onoff_green);
		mBtnOnoff_green.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_green == 0) {
					setLight(2,255);
				} else {
					setLight(2,0);
				}
			}

		});
		
		mTxtBrightness_blue = (TextView) findViewById(R.id.id_txt_brightness_blue);
		mSeekbarBrightness_blue = (SeekBar) findViewById(R.id.id_seekbar_brightness_blue);

		mSeekbarBrightness_blue.setMax(255);
		mSeekbarBrightness_blue
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_blue);

		mBtnOnoff_blue = (Button) findViewById(R.id.id_btn_onoff_blue);
		mBtnOnoff_blue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_blue == 0) {
					setLight(3,255);
				} else {
					setLight(3,0);
				}

			}

		});
		
		
		mTxtBrightness_red_2 = (TextView) findViewById(R.id.id_txt_brightness_red_2);
		mSeekbarBrightness_red_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_red_2);

		mSeekbarBrightness_red_2.setMax(255);
		mSeekbarBrightness_red_2
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_red_2);

		mBtnOnoff_red_2 = (Button) findViewById(R.id.id_btn_onoff_red_2);
		mBtnOnoff_red_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_red_2 == 0) {
					setLight(4,255);
				} else {
					setLight(4,0);
				}

			}

		});
		
		mTxtBrightness_green_2 = (TextView) findViewById(R.id.id_txt_brightness_green_2);
		mSeekbarBrightness_green_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_green_2);
		mSeekbarBrightness_green_2.setMax(255);
		mSeekbarBrightness_green_2
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_green_2);

		mBtnOnoff_green_2 = (Button) findViewById(R.id.id_btn_onoff_green_2);
		mBtnOnoff_green_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_green_2 == 0) {
					setLight(5,255);
				} else {
					setLight(5,0);
				}
			}

		});
		
		mTxtBrightness_blue_2 = (TextView) findViewById(R.id.id_txt_brightness_blue_2);
		mSeekbarBrightness_blue_2 = (SeekBar) findViewById(R.id.id_seekbar_brightness_blue_2);

		mSeekbarBrightness_blue_2.setMax(255);
		mSeekbarBrightness_blue_2
				.setOnSeekBarChangeListener(buttonLight_SeekBar_Listener_blue_2);

		mBtnOnoff_blue_2 = (Button) findViewById(R.id.id_btn_onoff_blue_2);
		mBtnOnoff_blue_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBrightness_blue_2 == 0) {
					setLight(6,255);
				} else {
					setLight(6,0);
				}

			}

		});
				
			// Zeroing through setLight, not just through the fields, also writes 0 to each channel
			// file and puts each label, slider and button into its off state. Setting a slider
			// that is already at 0 fires no listener.
			mBrightness_menu_key = 0;
			setLight(0,mBrightness_menu_key);
			
			mBrightness_back_key = 0;
			setLight(7,mBrightness_back_key);
			
			mBrightness_red = 0;
			setLight(1,mBrightness_red);
			
			mBrightness_green = 0;
			setLight(2,mBrightness_green);
			
			mBrightness_blue = 0;
			setLight(3,mBrightness_blue);
			
			mBrightness_red_2 = 0;
			setLight(4,mBrightness_red);
			
			mBrightness_green_2 = 0;
			setLight(5,mBrightness_green);
			
			mBrightness_blue_2 = 0;
			setLight(6,mBrightness_blue);
			
	}

	/**
	 * Switches all eight channels off when the screen leaves the foreground, so no LED stays lit
	 * after the test. The widgets are updated too.
	 */
	public void onPause() {
		super.onPause();
		setLight(0,0);
		setLight(1,0);
		setLight(2,0);
		setLight(3,0);
		setLight(4,0);
		setLight(5,0);
		setLight(6,0);
		setLight(7,0);
	}

	/**
	 * Zeroes every channel on each return to the foreground, so the test always restarts from
	 * all-off. On first launch this repeats the zeroing already done at the end of onCreate.
	 */
	public void onResume() {
		super.onResume();
		setLight(0,0);
		setLight(1,0);
		setLight(2,0);
		setLight(3,0);
		setLight(4,0);
		setLight(5,0);
		setLight(6,0);
		setLight(7,0);
	}

	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Writes the hardware for one channel. The decimal text of brightness goes to that channel's
	 * sysfs brightness file, then a control value goes to the channel8 file. Ids map to files as
	 * follows: 0 to channel4, 1 to channel6, 2 to channel0, 3 to channel1, 4 to channel7, 5 to
	 * channel2, 6 to channel3, 7 to channel5. File-not-found and I/O errors are dropped without
	 * notice, so a missing node leaves the UI changed but the LED untouched.
	 */
	public static void setLight_extra(int id, int brightness) {
		
		
		if(id==0)
		{
			try {
				// The file takes the level as ASCII digits, not as a raw byte, so 255 is written
				// as the three characters "255".
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			// Menu key (id 0) maps to channel4.
	 			File file_ws2_menu = new File("/sys/class/leds/lp5523:channel4/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2_menu);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		
		if(id==1)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel6/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		if(id==2)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel0/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		if(id==3)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel1/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		
		if(id==4)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel7/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		if(id==5)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel2/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		
		if(id==6)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2 = new File("/sys/class/leds/lp5523:channel3/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		
		
		// Back key (id 7) maps to channel5; like id 0, it later sets channel8 to 1.
		if(id==7)
		{
			try {
				String strBrightness = String.valueOf(brightness);
				byte[] byteBrightness = strBrightness.getBytes();
				
	 			File file_ws2_back = new File("/sys/class/leds/lp5523:channel5/brightness"); 
		 		   FileOutputStream outputStream_ws2 = new FileOutputStream(file_ws2_back);
			
			   outputStream_ws2.write(byteBrightness);
			   outputStream_ws2.close();
				
			} catch (FileNotFoundException e){
			}catch(IOException ex){	
		   }
		}
		
		// channel8 receives 1 for the two key channels (ids 0 and 7) and 3 for every other id.
		// That includes ids outside 0 to 7, for which no channel file was written. For example,
		// setLight_extra(7, 0) writes "0" to channel5 and then "1" to channel8, while
		// setLight_extra(2, 128) writes "128" to channel0 and then "3".
		int control_num=((id==0)||(id==7))? 1:3;
	
		try {
		
			
			String strBrightness = String.valueOf(control_num);
			byte[] byteBrightness = strBrightness.getBytes();
			
			// This file is written after the channel file on every call, so it always holds the
			// value for the most recently set id.
			File control_file = new File("/sys/class/leds/lp5523:channel8/brightness"); 
		   FileOutputStream outputStream_control = new FileOutputStream(control_file);
		
		outputStream_control.write(byteBrightness);
		outputStream_control.close();
			
		} catch (FileNotFoundException e){
		}catch(IOException ex){	}		
		}
	/**
	 * Central path for every level change. It stores brightness in the channel's field, writes it
	 * to the hardware through setLight_extra, then mirrors it in the label, slider and button. The
	 * field is set first, so the on/off button and any later read see the new level. Ids outside 0
	 * to 7 match no case, and no field, file or widget changes. onCreate must have bound the
	 * static views first, or the widget calls throw NullPointerException.
	 */
	public static void setLight(int id, int brightness) {
		
		
		
		switch (id) {
		case 0:
			mBrightness_menu_key = brightness;

			setLight_extra(0,mBrightness_menu_key);
						
			mTxtBrightness_menu_key.setText("Brightness : "
					+ mBrightness_menu_key);
			// When the call came from a button or a lifecycle method with a new level, this moves
			// the slider and fires its listener once. Example: clicking the menu button at 0 calls
			// setLight(0,255). setProgress(255) then triggers onProgressChanged, which calls
			// setLight(0,255) again and writes the files a second time. The inner setProgress(255)
			// changes nothing, so the chain stops.
			mSeekbarBrightness_menu_key.setProgress(mBrightness_menu_key);
			// The button text names the action the next click will take: level 0 shows ON, and any
			// other level shows OFF.
			if (mBrightness_menu_key == 0) {
				mBtnOnoff_menu_key.setText("MENU LED ON");
			} else {
				mBtnOnoff_menu_key.setText("MENU LED OFF");
			}

			break;
		case 1:
			// The cases below repeat the same four steps for the other ids, changing only the
			// field, the views and the button text.
			mBrightness_red = brightness;
			setLight_extra(1,mBrightness_red);
			mTxtBrightness_red.setText("Brightness : " + mBrightness_red);
			mSeekbarBrightness_red.setProgress(mBrightness_red);
			if (mBrightness_red == 0) {
				mBtnOnoff_red.setText("RIGHT RED LED ON");
			} else {
				mBtnOnoff_red.setText("RIGHT RED LED OFF");
			}

			break;
		case 2:
			mBrightness_green = brightness;
			setLight_extra(2,mBrightness_green);
			mTxtBrightness_green.setText("Brightness : " + mBrightness_green);
			mSeekbarBrightness_green.setProgress(mBrightness_green);
			if (mBrightness_green == 0) {
				mBtnOnoff_green.setText("RIGHT GREEN LED ON");
			} else {
				mBtnOnoff_green.setText("RIGHT GREEN LED OFF");
			}

			break;
		case 3:
			mBrightness_blue = brightness;
			setLight_extra(3,mBrightness_blue);
			mTxtBrightness_blue.setText("Brightness : " + mBrightness_blue);
			mSeekbarBrightness_blue.setProgress(mBrightness_blue);
			if (mBrightness_blue == 0) {
				mBtnOnoff_blue.setText("RIGHT BLUE LED ON");
			} else {
				mBtnOnoff_blue.setText("RIGHT BLUE LED OFF");
			}

			break;
		case 4:
			mBrightness_red_2 = brightness;
			setLight_extra(4,mBrightness_red_2);
			mTxtBrightness_red_2.setText("Brightness : " + mBrightness_red_2);
			mSeekbarBrightness_red_2.setProgress(mBrightness_red_2);
			if (mBrightness_red_2 == 0) {
				mBtnOnoff_red_2.setText("LEFT RED LED ON");
			} else {
				mBtnOnoff_red_2.setText("LEFT RED LED OFF");
			}

			break;
		case 5:
			mBrightness_green_2 = brightness;
			setLight_extra(5,mBrightness_green_2);
			mTxtBrightness_green_2.setText("Brightness : " + mBrightness_green_2);
			mSeekbarBrightness_green_2.setProgress(mBrightness_green_2);
			if (mBrightness_green_2 == 0) {
				mBtnOnoff_green_2.setText("LEFT GREEN LED ON");
			} else {
				mBtnOnoff_green_2.setText("LEFT GREEN LED OFF");
			}

			break;
		case 6:
			mBrightness_blue_2 = brightness;
			setLight_extra(6,mBrightness_blue_2);
			mTxtBrightness_blue_2.setText("Brightness : " + mBrightness_blue_2);
			mSeekbarBrightness_blue_2.setProgress(mBrightness_blue_2);
			if (mBrightness_blue_2 == 0) {
				mBtnOnoff_blue_2.setText("LEFT BLUE LED ON");
			} else {
				mBtnOnoff_blue_2.setText("LEFT BLUE LED OFF");
			}

			break;
			
		// Case 7 writes to channel5 through setLight_extra, and like case 0 it leaves channel8 at
		// 1 rather than 3.
		case 7:
			mBrightness_back_key = brightness;
			setLight_extra(7,mBrightness_back_key);
			mTxtBrightness_back_key.setText("Brightness : " + mBrightness_back_key);
			mSeekbarBrightness_back_key.setProgress(mBrightness_back_key);
			if (mBrightness_back_key == 0) {
				mBtnOnoff_back_key.setText("BACK LED ON");
			} else {
				mBtnOnoff_back_key.setText("BACK LED OFF");
			}

			break;
		
		}
	}

	
}
