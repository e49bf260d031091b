/*
 * Runs a USB 3 detection test and shows the result as a FAIL or OK line. The first result comes
 * from a sysfs attribute read in onCreate. A UEventObserver filtered to the android0 USB device
 * then updates mResultValue on CONFIGURED and CONNECTED events. It hands the redraw to a Handler,
 * which renders whatever mResultValue holds at that point. Observing starts at the end of onCreate
 * and stops in onDestroy.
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
import com.almero.test.Sky_ctrl_drv;

import java.io.File;
import java.io.IOException;

public class USB30Test1199 extends Activity {
    private TextView mStatusResult;
    private Sky_ctrl_drv mSky_ctrl_drv = new Sky_ctrl_drv();

    /**
     * 1 means detected and 0 means not detected; it stays 0 if the first file read fails.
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

            // Only an exact "0" after trimming counts as not detected; any other content, even an
            // empty string, is shown as OK.
            if ("0".equals(detect_state)) {
                mResultValue = 0;
                mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
                mStatusResult.setText("USB3 DETECTION TEST Result : FAIL");
            }
            else {
                mResultValue = 1;
                mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
                mStatusResult.setText("USB3 DETECTION TEST Result : OK");
            }
        }
        catch (IOException e) {
            // On a read failure, the label keeps its layout text and the result stays 0, so a
            // later CONFIGURED event can retry the read.
            Log.d("USB30Test1199", "IOException " + e);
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
            // Event callbacks do not touch views directly; the view update is sent through
            // updateTextViewHandler.
            Log.d("USB30Test1199", "USB UEVENT: " + event.toString());

            String state = event.get("USB_STATE");            

            // Re-reading the file on CONFIGURED happens only while the result is still 0, so an OK
            // result is not downgraded by this path.
            if ("CONFIGURED".equals(state) && mResultValue==0) {
                try {
                    final String detect_state
                            = FileUtils.readTextFile(new File("/sys/class/android_usb/android0/usb3_configuration"), 0, null).trim();                    
                    Message msg = updateTextViewHandler.obtainMessage();

                    Log.d("USB30Test1199", "USB configured\n");
                    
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
                // The driver call with code 12 returns a link-state string, and only Poll, U0, U1
                // or U2 count as a link; any other string, or null, gives FAIL.
                String link_state = mSky_ctrl_drv.Sky_Ctrl_Usb3_Debug_Mask_Get_Value(USB3_LINK_STATE_SHOW);
                Message msg = updateTextViewHandler.obtainMessage();
                Log.d("USB30Test1199", "USB CONNECTED\n");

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
     * The message carries no data; handleMessage reads mResultValue when it runs, so if two events
     * arrive close together, both messages show the later value.
     */
    private Handler updateTextViewHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (mResultValue)
            {
                case 0:
		        // Any value other than 1 is drawn as FAIL.
		        default:
		            mStatusResult.setTextColor(ColorStateList.valueOf(Color.RED));
		            mStatusResult.setText("USB3 DETECTION TEST Result : FAIL");
		            break;
		
                case 1:
		            mStatusResult.setTextColor(ColorStateList.valueOf(Color.BLUE));
		            mStatusResult.setText("USB3 DETECTION TEST Result : OK");
		            break;
            }
        }
    };
}
