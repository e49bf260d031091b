/*
 * Drives an RGB LED blink test from one button that alternates between two writes. One write packs
 * the color checkboxes and the three number fields into a single numeric code and sends it to the
 * pan_blink node. The other sends a fixed code to the pan_oneshot node. The static m_nStatus flag
 * records which write the next click performs, the button text shows the state just entered, and
 * each click displays the code it sends.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LED_PM8941_BlinkTest extends Activity {

	private static TextView m_tvResult;

	private static CheckBox m_chRed;
	private static CheckBox m_chGreen;
	private static CheckBox m_chBlue;

	private static Button m_btnTest;

	private static EditText m_eOnCount;
	private static EditText m_eOnTime;
	private static EditText m_eOffTime;
	
	/**
	 * 0 means the next click starts a blink and 1 means it sends the fixed code. Because the field
	 * is static, it keeps its value across new instances of the activity.
	 */
	private static int m_nStatus = 0;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("LED_PM8941_BlinkTest","BlinkTest");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.led_pm8941_blinktest);
	
		m_chRed      	= (CheckBox) findViewById(R.id.id_checkBox_red);
		m_chGreen    	= (CheckBox) findViewById(R.id.id_checkBox_green);
		m_chBlue		= (CheckBox) findViewById(R.id.id_checkBox_blue);
		m_eOnCount		= (EditText) findViewById(R.id.id_edit_on_count);
		m_eOnTime 		= (EditText) findViewById(R.id.id_edit_on_time);
		m_eOffTime 		= (EditText) findViewById(R.id.id_edit_off_time);
		m_tvResult		= (TextView) findViewById(R.id.id_txt_result);
		m_btnTest	    = (Button) findViewById(R.id.id_btn_test);
	
		m_eOnCount.setText("1");
		m_eOnTime.setText("100");
		m_eOffTime.setText("1000");
		m_btnTest.setText("OFF");

		m_btnTest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				File file;
				long oper_code = 0;
				
				if (m_nStatus == 0) {
							
					// Pack color mask, on count, on time and off time (in 10 ms units) into one code
					if (m_chRed.isChecked())
						oper_code += 1;
					if (m_chGreen.isChecked()) 
						oper_code += 2;
					if (m_chBlue.isChecked())	
						oper_code += 4;
		
					try {
						// Example: red and blue checked, count 1, on 100 ms and off 1000 ms gives
						// 5 + 16 + 10*256 + 100*65536 = 6556181. Times are divided by 10 with
						// truncation, so 105 ms counts as 10. The fields stay apart only while the
						// count is below 16 and each time is below 2560 ms.
						oper_code += (Long.valueOf(m_eOnCount.getText().toString())) * 16;
						oper_code += (Long.valueOf(m_eOnTime.getText().toString())/10) * 0x100;
						oper_code += (Long.valueOf(m_eOffTime.getText().toString())/10) * 0x10000;
					} catch (NumberFormatException e) {
						// Empty or non-numeric text leaves the state, the button text and the LED
						// untouched.
						return;
					}
					m_nStatus = 1;
					m_btnTest.setText("ON");
						
					file = new File("/sys/class/leds/led:rgb_red/pan_blink");
				}
				else {
					m_nStatus = 0;
					m_btnTest.setText("OFF");
					oper_code = 0xA000007;
					file = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
				}
					
				m_tvResult.setText("Oper Code: " + Long.toString(oper_code));
					
				try {
					// The code is written as decimal ASCII text. Failures to open or write are
					// dropped, so the state has already flipped even when nothing reached the LED.
					String strBrightness = String.valueOf(oper_code);
					byte[] byteBrightness = strBrightness.getBytes();							
					FileOutputStream outputStream = new FileOutputStream(file);
					outputStream.write(byteBrightness);
					outputStream.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
