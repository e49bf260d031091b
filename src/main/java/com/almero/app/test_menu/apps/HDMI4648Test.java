/*
 * Shows HDMI as ON or OFF from the system property hw.hdmiON and passes a 0 or 1 result to
 * Sky_access_nand. onCreate checks once, then starts a thread that sends a message to mHandler
 * every 500 ms while isRunning is true. The Handler is created in onCreate on the main thread, so
 * checkHDMI runs there and the TextView is updated from that thread. checkHDMI calls
 * Access_nand_int_value only when the result differs from the last value passed.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class HDMI4648Test extends Activity {

	private static final String TAG4648 = "testmenu4648_HDMI";
	private static final int HDMICEC_POWER_OFF_LIMIT = 268464129;
	private static final int HDMICEC_PAT_RESULT = 39;

	protected TextView mResult; 
	private Sky_access_nand mSky_access_nand = new Sky_access_nand();
	private Handler mHandler;
	private boolean isRunning;

	/**
	 * Last result passed to Access_nand_int_value; because it starts at 0, nothing is written
	 * until HDMI is first seen on.
	 */
	private int beforeHDMIresult = 0;
	private int mHDMIresult = 0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdmi_4648_test);

		//*************** get object from layout ****************************

		mResult = (TextView)findViewById(R.id.resultTview);

		//*************** initialize status text ****************************

		checkHDMI();

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				checkHDMI();
			}
		};

		// re-checks the HDMI status every 500 ms until destroyed
		Thread pollingThread = new Thread( new Runnable() {
			public void run() {
				while(isRunning)
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					mHandler.sendMessage(msg); 
					try {
						Thread.sleep(500);
					} catch(Exception e) { }
				}
			}
		});
		// This must be true before start, or the loop would read false and the thread would end at
		// once.
		isRunning = true;

		pollingThread.start();
	}

	@Override
	protected void onResume() {
		checkHDMI();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the polling loop after its current sleep, which lasts at most 500 ms.
		isRunning = false;
		super.onDestroy();
	}

	/** 
	 * update HDMI status
	 */
	protected void checkHDMI()
	{
		String valueclient = SystemProperties.get("hw.hdmiON", "0");

		// A missing property defaults to "0" and counts as OFF.
		if ( valueclient.equals("0") )
		{
			mResult.setTextColor(ColorStateList.valueOf(Color.RED));
			mResult.setText("OFF");

			// Once ON has been seen, mHDMIresult stays 1 even when the property later reads "0";
			// only the label turns back to OFF.
			if(mHDMIresult != 1)
			{
				mHDMIresult = 0;
			}
		}
		else
		{
			mResult.setTextColor(ColorStateList.valueOf(Color.GREEN));
			mResult.setText("ON");
			mHDMIresult = 1;
		}

		Log.e(TAG4648, "Access_nand_int_value(" + HDMICEC_POWER_OFF_LIMIT + ", " + HDMICEC_PAT_RESULT + ", " + mHDMIresult + ")");

		// Writing only on a change keeps the 500 ms polling from repeating the same value.
		if(beforeHDMIresult != mHDMIresult)
		{
			beforeHDMIresult = mHDMIresult;
			mSky_access_nand.Access_nand_int_value(HDMICEC_POWER_OFF_LIMIT, HDMICEC_PAT_RESULT, mHDMIresult);
		}
	}			
}
