/*
 * Lets a user build a numeric LED operation code from colour checkboxes, a LUT rise spinner, a
 * pattern spinner and a setup time, then writes it as decimal text to a sysfs LED node. The single
 * button toggles a shared on/off state. The first valid press writes the assembled code and shows
 * ON, and the next press writes a fixed stop code and shows OFF. The repeat spinner picks which
 * node receives each write.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.test_menu.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LED_PM8941_PatternTest extends Activity {

    /**
     * These fields are static, so the references and the status below outlive any one activity
     * instance; onCreate reassigns the views each time.
     */
    private static CheckBox     m_chRed;
    private static CheckBox     m_chGreen;
    private static CheckBox     m_chBlue;
    private static Spinner      m_spRepeat;
    private static Spinner      m_spLUTRise;
    private static Spinner      m_spPattern;
    private static EditText     m_eSetupTime;
    private static TextView     m_tvResult;
    private static Button       m_btnTest;
    /**
     * A value of 0 means the next valid press starts the pattern, and 1 means it stops it. It is
     * not reset in onCreate, so it carries over to a later instance in the same process.
     */
    private static int          m_nStatus = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PatternTest", "PatternTest");
        
        // lock screen orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.led_pm8941_patterntest);
        
        m_chRed = (CheckBox) findViewById(R.id.id_checkBox_red);
        m_chGreen = (CheckBox) findViewById(R.id.id_checkBox_green);
        m_chBlue = (CheckBox) findViewById(R.id.id_checkBox_blue);
        
        m_spRepeat = (Spinner) findViewById(R.id.id_spinner_repeat_type);
        ArrayAdapter<CharSequence> adapter_repeat = ArrayAdapter.createFromResource(
                this, R.array.repeat_type, android.R.layout.simple_spinner_item);
        adapter_repeat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spRepeat.setAdapter(adapter_repeat);

        m_spLUTRise = (Spinner) findViewById(R.id.id_spinner_lut_rise_type);
        ArrayAdapter<CharSequence> adapter_lut = ArrayAdapter.createFromResource(
                this, R.array.lut_rise_type, android.R.layout.simple_spinner_item);
        adapter_lut.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spLUTRise.setAdapter(adapter_lut);

        m_spPattern = (Spinner) findViewById(R.id.id_spinner_pattern_type);
        ArrayAdapter<CharSequence> adapter_pattern = ArrayAdapter.createFromResource(
                this, R.array.pattern_type, android.R.layout.simple_spinner_item);
        adapter_pattern.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spPattern.setAdapter(adapter_pattern);

        m_eSetupTime = (EditText) findViewById(R.id.id_edit_setup_time);
        m_tvResult = (TextView) findViewById(R.id.id_txt_result);
        m_btnTest = (Button) findViewById(R.id.id_btn_test);
        
        // By default, repeat position 1 selects the loop node, and pattern position 10 takes the
        // 100 ms setup-time branch below.
        m_spRepeat.setSelection(1);
        m_spLUTRise.setSelection(0);
        m_spPattern.setSelection(10);
        m_eSetupTime.setText("1000");
        m_btnTest.setText("OFF");
        
        m_btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long oper_code = 0;

                // The empty check runs first, so Long.valueOf never sees an empty string. A
                // rejected time leaves m_nStatus and the button text unchanged and writes nothing.
                // The 2500 limit keeps setupTime/10 at 250 or less, inside the top byte.
                if (m_eSetupTime.getText().toString().length() == 0
                        || Long.valueOf(m_eSetupTime.getText().toString()) > 2500) {  // msec
                    Toast toast = Toast.makeText(LED_PM8941_PatternTest.this.getApplicationContext(),
                                                 "Set setupTime under 2500!", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show(); 
                } else {
                    if (m_nStatus == 0) {
                        m_nStatus = 1;
                        m_btnTest.setText("ON");

                        // Each field has its own byte: the colours are bits 0-2 of byte 0, the LUT
                        // rise position is byte 1, the pattern position is byte 2, and the setup
                        // steps are byte 3.
                        if (m_chRed.isChecked() == true) oper_code += 0x00000001;
                        if (m_chGreen.isChecked() == true) oper_code += 0x00000002;
                        if (m_chBlue.isChecked() == true) oper_code += 0x00000004;
                        oper_code += m_spLUTRise.getSelectedItemPosition() * 0x00000100;
                        oper_code += m_spPattern.getSelectedItemPosition() * 0x00010000;
                        // Patterns from position 10 up count setup time in 100 ms steps, and lower
                        // positions count it in 10 ms steps. Example: red only, LUT 0, pattern 10
                        // and setup 1000 give 1 + 10*0x10000 + 10*0x1000000 = 0x0A0A0001 =
                        // 168427521.
                        if (m_spPattern.getSelectedItemPosition() > 9) {        // lut index * lut time
                          oper_code += (Long.valueOf(m_eSetupTime.getText().toString())/100) * 0x01000000;  // steps of that time
                        } else {
                          oper_code += (Long.valueOf(m_eSetupTime.getText().toString())/10) * 0x01000000; // steps of that time
                        }
                    } 
                    else {
                        m_nStatus = 0;
                        m_btnTest.setText("OFF");
                        // OperCode 0x0A00 0007
                        oper_code += 0x00000007;
                        oper_code += 0x0A000000;
                    }

                    m_tvResult.setText("Oper Code: " + Long.toString(oper_code));
    
                    // File Manipulation
                    try {
                        // The node receives the code as ASCII decimal digits, not as raw binary
                        // bytes.
                        String strBrightness = String.valueOf(oper_code);
                        byte[] byteBrightness = strBrightness.getBytes(); 
                        File file;

                        // Repeat position 0 writes to the one-shot node, and any other position
                        // writes to the loop node. The stop code goes to whichever node is
                        // selected at the moment of the press, not necessarily the one that was
                        // started.
                        if (m_spRepeat.getSelectedItemPosition() == 0) 
                            file = new File("/sys/class/leds/led:rgb_red/pan_oneshot");
                        else 
                            file = new File("/sys/class/leds/led:rgb_red/pan_loop");

                        // Both exceptions are swallowed, so the status and button text still
                        // toggle when the node is missing or cannot be written.
                        FileOutputStream outputStream = new FileOutputStream(file);
                        outputStream.write(byteBrightness);
                        outputStream.close();
                    }
                    catch(FileNotFoundException e) {
                    } 
                    catch (IOException e) {
                    }
                 }
            }
        });
    
    }

    /**
     * The lifecycle overrides only delegate to Activity. Nothing is saved or cleared here, so the
     * static fields keep their values.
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
