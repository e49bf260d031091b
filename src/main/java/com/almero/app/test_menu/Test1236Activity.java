/*
 * Sends the "android.almero.cs.usb.pcmode" broadcast, shows a toast with a framework string and
 * closes at once, so the screen has no layout of its own.
 */
package com.almero.app.test_menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class Test1236Activity extends Activity {

	private Context mContext = this;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		Log.i("UsbDeviceManager", "[+]sendBroadcast : android.almero.cs.usb.pcmode");
		Intent intentpcmode = new Intent("android.almero.cs.usb.pcmode");
		mContext.sendBroadcast(intentpcmode);
		Log.i("UsbDeviceManager", "[-]sendBroadcast : android.almero.cs.usb.pcmode");
		// framework string resource id
		Toast.makeText(mContext, mContext.getString(17041130), Toast.LENGTH_LONG).show();
		// Finishing inside onCreate closes the activity right away, while the toast is still
		// displayed after the activity closes.
		finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
