/*
 * Runs a one-shot channel scan check through an external player and records the outcome with
 * Sky_access_nand. onCreate first writes 0 with Access_nand_int_value(0x10007001, 41, …),
 * registers a receiver for the scan-result action, and then launches the player's first activity
 * with a "factorytestrssi" extra. When the result broadcast arrives, the receiver writes 1 or 0 to
 * the same slot, shows a toast, unregisters itself and finishes the activity. The value is written
 * before the player starts, so only a later success broadcast can leave 1 in the slot.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.almero.app.test_menu.R;
import com.almero.test.Sky_access_nand;

public class OneSegTestPlayer extends Activity {

	Sky_access_nand mSky_accessnand = new Sky_access_nand();
    private void InitCmdReceiver()
    {
    	IntentFilter iFilter = new IntentFilter();
    	iFilter.addAction("com.almero.app.oneseg.ch_scan_result");
    	// Registration happens in onCreate before startActivity, so a result the player broadcasts
    	// is not missed.
    	registerReceiver(mOneSegReceiver, iFilter);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OneSegTestPlayer", "OneSegTestPlayer::onCreate()");

        mSky_accessnand.Access_nand_int_value(0x10007001, 41, 0);

        setContentView(R.layout.tdmb_test_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        InitCmdReceiver();

        Log.d("OneSegTestPlayer", "OneSegTestPlayer::onCreate() : Start OneSegPlayer Activity");

		Intent intent = new Intent();
		// NEW_TASK puts the player in its own task; this activity stays behind it, waiting for the
		// broadcast.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("factorytestrssi", 1);
		intent.setClassName("jp.pixela.StationMobile", "jp.pixela.StationMobile.app.FirstActivity");
        startActivity(intent);
   	}

    @Override
    protected void onDestroy() {
        Log.d("OneSegTestPlayer", "OneSegTestPlayer::onDestroy()");
        super.onDestroy();
    }

    private BroadcastReceiver mOneSegReceiver = new BroadcastReceiver() {

 	   @Override
  	   public void onReceive(Context context, Intent intent) {
  		int result = 1;
  		intent.getAction();
  		// A missing extra falls back to 1 and counts as success; any value other than 1 or 0 takes
  		// the invalid branch and writes nothing.
  		result = intent.getIntExtra("OneSegResult", 1);  //scan or find success default

  		Log.d("OneSegTestPlayer", "onReceive : OneSegResult = " + result);
        if (result == 1) {
        	 Log.d("OneSegTestPlayer", "CHANNEL_SCAN_SUCCESS");
        	 Toast.makeText(context, "CHANNEL_SCAN_SUCCESS", Toast.LENGTH_LONG).show();
        	 mSky_accessnand.Access_nand_int_value(0x10007001, 41, 1);
		}
        else if (result == 0) {
        	 Log.d("OneSegTestPlayer", "CHANNEL_SCAN_FAIL");
    	 	 Toast.makeText(context, "CHANNEL_SCAN_FAIL", Toast.LENGTH_LONG).show();
    	 	 mSky_accessnand.Access_nand_int_value(0x10007001, 41, 0);
		} else {
			Log.d("OneSegTestPlayer", "OneSeg Application Invalid Result");
			Toast.makeText(context, "Invalid SendReceiver", Toast.LENGTH_LONG).show();
		}
        // The receiver unregisters itself, so only the first result is handled before the activity
        // closes.
        unregisterReceiver(mOneSegReceiver);
        finish();
   	}
    };
}
