/*
 * Builds a rainbow LED operation code from a rainbow-type spinner, a LUT rise spinner, and setup
 * and hold times, then writes it as decimal text to a single sysfs node. The button toggles a
 * shared on/off state. Turning on writes the assembled code, and turning off writes 0. Invalid
 * time text cancels the press before anything is written.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LED_PM8941_RainbowTest extends Activity {

    /**
     * These fields are static, so m_nStatus persists across instances while onCreate rebinds the
     * views.
     */
    private static Spinner      m_spLUTRise;
    private static Spinner      m_spPattern;
    private static EditText     m_eSetupTime;
    private static EditText     m_eHoldTime;
    private static TextView     m_tvResult;
    private static Button       m_btnTest;
    private static int          m_nStatus = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LED_PM8941_RainbowTest", "RainbowTest");
        
        // lock screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.led_pm8941_rainbowtest);
        
        m_spPattern = (Spinner) findViewById(R.id.id_spinner_pattern_type);
        ArrayAdapter<CharSequence> adapter_pattern = ArrayAdapter.createFromResource(
                this, R.array.rainbow_type, android.R.layout.simple_spinner_item);
        adapter_pattern.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spPattern.setAdapter(adapter_pattern);
        
        m_spLUTRise = (Spinner) findViewById(R.id.id_spinner_lut_rise_type);
        ArrayAdapter<CharSequence> adapter_lut = ArrayAdapter.createFromResource(
                this, R.array.lut_rise_type, android.R.layout.simple_spinner_item);
        adapter_lut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spLUTRise.setAdapter(adapter_lut);

        m_eSetupTime = (EditText) findViewById(R.id.id_edit_setup_time);
        m_eHoldTime = (EditText) findViewById(R.id.id_edit_hold_time);
        m_tvResult = (TextView) findViewById(R.id.id_txt_result);
        m_btnTest = (Button) findViewById(R.id.id_btn_test);
        
        // On the first press, the defaults give 2 + 6*0x10000 + 6*0x1000000 = 0x06060002 =
        // 101056514.
        m_spPattern.setSelection(1);
        m_spLUTRise.setSelection(0);
        m_eSetupTime.setText("60");
        m_eHoldTime.setText("60");
        m_btnTest.setText("OFF");
        
        m_btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long oper_code = 0;

                if (m_nStatus == 0) {
                    m_nStatus = 1;
                    m_btnTest.setText("ON");

                    // Byte 0 holds the spinner position plus one, so the first entry encodes as 1
                    // rather than 0. Byte 1 holds the LUT rise position.
                    oper_code += (m_spPattern.getSelectedItemPosition()+1) * 0x00000001;
                    oper_code += m_spLUTRise.getSelectedItemPosition() * 0x00000100;
                    try {
                        // Times count in 10 ms steps with no upper check. A value of 2560 or more
                        // gives over 255 steps and carries out of its byte: setup time then spills
                        // into the hold byte, and hold time spills above byte 3.
                        oper_code += (Long.valueOf(m_eSetupTime.getText().toString()) / 10) * 0x00010000; // steps of that time
                        oper_code += (Long.valueOf(m_eHoldTime.getText().toString()) / 10) * 0x01000000; // steps of that time
                    } catch (NumberFormatException e) {
                        // An empty or non-numeric time restores OFF and returns before the result
                        // text or the node is touched.
                        m_nStatus = 0;
                        m_btnTest.setText("OFF");
                        return;
                    }
                } 
                else {
                    // oper_code stays 0 here, so turning off writes "0" to the node.
                    m_nStatus = 0;
                    m_btnTest.setText("OFF");
                }

                m_tvResult.setText("Oper Code: " + Long.toString(oper_code));
    
                // File Manipulation
                try {
                    String strBrightness = String.valueOf(oper_code);
                    byte[] byteBrightness = strBrightness.getBytes(); 
                    // Every write goes to this one node. Exceptions are swallowed, so a failed
                    // write still leaves the toggled status and button text in place.
                    File file = new File("/sys/class/leds/led:rgb_red/pan_rainbow");

                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(byteBrightness);
                    outputStream.close();
                }
                catch(FileNotFoundException e) {
                } 
                catch (IOException e) {
                }
            }
        });
    
    }

    /**
     * The lifecycle overrides only delegate to Activity and leave the static fields untouched.
     */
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
