/*
 * Shows an OTG test verdict and records it through Sky_access_nand: 1 for OK, 0 for FAIL. onCreate
 * reads the dev_configuration switch state once, with "0" meaning FAIL and any other text meaning
 * OK. It then watches uevents for that switch. A later state of 1 sets mResultValue and posts to
 * the handler, which redraws the verdict and writes the value again. Observation stops in
 * onDestroy.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.UEventObserver;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

import java.io.File;
import java.io.IOException;

public class OtgTest4648 extends Activity {
    private Sky_access_nand mSky_access_nand         = new Sky_access_nand();    
    private int mResultValue;

    /**
     * onUEvent does not touch the view; it sets mResultValue and posts a message, and the handler,
     * created on the activity's thread, updates the text.
     */
    private final UEventObserver mUEventObserver = new UEventObserver() {
        @Override
        public void onUEvent(UEventObserver.UEvent event) {
            Log.d("OtgTest4648", "USB UEVENT: " + event.toString());
            String name = event.get("SWITCH_NAME");
            String state = event.get("SWITCH_STATE");
            // Events without a switch name or state are ignored.
            if (name == null || state == null)
                return;

            try {
                int intState = Integer.parseInt(state);

                if ("dev_configuration".equals(name)) {
                    // Only a change to state 1 is acted on, so an OTG device removed after start
                    // does not turn the screen back to FAIL.
                    if(intState == 1)
                    {
                        Message msg = updateTextViewHandler.obtainMessage();                                        
                        Log.d("OtgTest4648", "Host Dev connected\n");
                        // Set before the message is sent, because handleMessage reads this field
                        // to choose the verdict.
                        mResultValue = 1;
                        updateTextViewHandler.sendMessage(msg);
                    }
                }
            
            } catch (NumberFormatException e) {
            }
        }
    };
    
    private TextView mStatusResult;
    
    /**
     * Picks OK or FAIL from mResultValue, not from the message contents.
     */
    private Handler updateTextViewHandler = new Handler(){    
        @Override
        public void handleMessage(Message msg){
            
            switch (mResultValue)
            {
                case 1:
                {
                    mSky_access_nand.Access_nand_int_value(268464129, 43, 1);
                    mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
                    mStatusResult.setText("OTG TEST Result : OK");
                    break;
                }
                default:
                {
                    mSky_access_nand.Access_nand_int_value(268464129, 43, 0);
                    mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
                    mStatusResult.setText("OTG TEST Result : FAIL");
                    break;
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.otg_test);

        try {
            // If this read throws, the exception is only logged, so no verdict is shown or written
            // until an event arrives.
            String state = FileUtils.readTextFile(new File("/sys/devices/virtual/switch/dev_configuration/state"), 0, null).trim();
            mStatusResult = (TextView)findViewById(R.id.status_result);

            if("0".equals(state))
            {
                mResultValue = 0;
                mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
                mStatusResult.setText("OTG TEST Result : FAIL");
                mSky_access_nand.Access_nand_int_value(268464129, 43, 0);
            }else{
                mResultValue = 1;
                mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
                mStatusResult.setText("OTG TEST Result : OK");
                mSky_access_nand.Access_nand_int_value(268464129, 43, 1);
            }

        } catch (IOException e) {
            Log.d("OtgTest4648", "IOException " + e);
        }

        // Started after the initial read, so later connections update the verdict; onDestroy stops
        // it.
        mUEventObserver.startObserving("DEVPATH=/devices/virtual/switch/dev_configuration");
   }

    @Override
    protected void onDestroy() {
        mUEventObserver.stopObserving();
        super.onDestroy();
    }
}
