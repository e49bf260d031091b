/*
 * Keeps the display on and full screen while shown, writes a system-wide screen-off timeout, and
 * confirms the change in a label.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class LCDTimeOut extends Activity {
    
	private TextView mTextView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Window myWindow = getWindow();
    	myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.lcdtimeout);
        
        // 0x7FFFFFFF ms is Integer.MAX_VALUE, about 24.8 days. The write needs permission to
        // change system settings and stays in effect after this activity closes.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0x7FFFFFFF);
        
        mTextView = (TextView)findViewById (R.id.LCD_NT_TextView01);
        // The label text is only set if the layout contains that view.
        if(mTextView != null)
        {
        	mTextView.setText("LCD Never Time Out Setted");
        }
    }
    public void onStop() {
        Log.d("LCDTimeOut", "onStop()");    	
    	super.onStop();
    }
}
