/*
 * Runs a USB 3 detection test and shows the result as a FAIL or OK line. Each time it is shown, it
 * is also stored through Sky_access_nand with the same fixed arguments, passing 0 for FAIL or 1
 * for OK. onCreate reads a sysfs attribute for the first result. A UEventObserver on the android0
 * USB device then updates mResultValue on CONFIGURED and CONNECTED events, and a Handler redraws
 * the label and stores the value again. Observing stops in onDestroy.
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
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.IOException;

public class USB30Test4648 extends Activity {
    private TextView mStatusResult;
    private Sky_ctrl_drv mSky_ctrl_drv = new Sky_ctrl_drv();
    private Sky_access_nand mSky_access_nand = new Sky_access_nand();

    /**
     * 1 means detected and 0 means not detected; it starts at 0, and a failed first read leaves it
     * there.
     */
    private int mResultValue;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.otg_test);

        mStatusResult = (TextView) findViewById(R.id.status_result);

        try {
            final String detect_state
                    = FileUtils.readTextFile(new File("/sys/class/android_usb/android0/usb3_configuration"), 0, null).trim();

            // Only an exact "0" after trimming fails; any other content passes, and the same value
            // is written right after the label is set.
            if ("0".equals(detect_state)) {
	            mResultValue = 0;

	            mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
	            mStatusResult.setText("USB3 DETECTION TEST Result : FAIL");
	
	            mSky_access_nand.Access_nand_int_value(0x10007001, 56, 0);
            }
            else {
                mResultValue = 1;

                mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
                mStatusResult.setText("USB3 DETECTION TEST Result : OK");
	
	            mSky_access_nand.Access_nand_int_value(0x10007001, 56, 1);
            }
        }
        catch (IOException e) {
            // On a read failure, neither the label nor the stored value is updated until a later
            // event arrives.
            Log.d("USB30Test4648", "IOException " + e);
        }	
	
        mUEventObserver.startObserving(
        		"DEVPATH=/devices/virtual/android_usb/android0");
    }

    @Override
    protected void onDestroy() {
        mUEventObserver.stopObserving();
        super.onDestroy();
    }

    private final int USB3_LINK_STATE_SHOW  = 12;

    private final UEventObserver mUEventObserver = new UEventObserver() {
        @Override 
        public void onUEvent(UEventObserver.UEvent event) {
            Log.d("USB30Test4648", "USB UEVENT: " + event.toString());

            String state = event.get("USB_STATE");	    

            // The file is re-read on CONFIGURED only while the result is 0, so a pass is never
            // turned into a fail by this path.
            if ("CONFIGURED".equals(state) && mResultValue==0) {
                try {
                    final String detect_state
                            = FileUtils.readTextFile(new File("/sys/class/android_usb/android0/usb3_configuration"), 0, null).trim();                    
                    // The message is only a signal; the handler reads mResultValue itself, so the
                    // value drawn is the one set just below.
                    Message msg = updateTextViewHandler.obtainMessage();

                    Log.d("USB30Test4648", "USB configured\n");
                    
                    if ("0".equals(detect_state))
                    {
                        mResultValue = 0;
                    	
                    }
                    else
                    {
                        mResultValue = 1;
                    }

                    updateTextViewHandler.sendMessage(msg);
                }
                catch (IOException e) {
                }
            }
            else if ("CONNECTED".equals(state)) {
                // The driver call with code 12 returns a link-state string; Poll, U0, U1 and U2
                // count as linked, and any other string gives FAIL.
                String link_state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_LINK_STATE_SHOW);
                Message msg = updateTextViewHandler.obtainMessage();
                Log.d("USB30Test4648", "USB CONNECTED\n");

                if ("Poll".equals(link_state) || "U0".equals(link_state) || "U1".equals(link_state) || "U2".equals(link_state))                     
                {
        			mResultValue = 1;                 	
                }
                else
                {
        			mResultValue = 0;                   	
                }

                updateTextViewHandler.sendMessage(msg);
            }	
        }
    };

    /**
     * Redraws and stores on the handler's thread rather than in the observer callback; each event
     * that reaches sendMessage writes the value again, even if it has not changed.
     */
    private Handler updateTextViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (mResultValue)
            {
                case 0:
		        // Any value other than 1 is drawn and stored as a failure, passing 0 to the write.
		        default:
		            mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
		            mStatusResult.setText("USB3 DETECTION TEST Result : FAIL");
		
		            mSky_access_nand.Access_nand_int_value(0x10007001, 56, 0);
		            break;
		
                case 1:
		            mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
		            mStatusResult.setText("USB3 DETECTION TEST Result : OK");
		
		            mSky_access_nand.Access_nand_int_value(0x10007001, 56, 1);
		            break;
            }
        }
    };
}
