/*
 * Handles the boot-completed broadcast and dial codes that arrive as android_hidden_code URIs,
 * after requiring the FACTORY_TEST permission. On boot it turns off a set of Bluetooth logging
 * flags in SharedPreferences. For most recognised codes it starts a test activity in a new task.
 * One code instead toggles a persistent stability property and shows a toast, and another starts
 * an activity by action alone. The build product name, read on every broadcast, chooses between
 * two activities for one code.
 */
package com.almero.app.test_menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.Toast;

public class TestMenuBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Preferences and editor are set only in the boot branch and used only within that call of
	 * onReceive.
	 */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefsEditor;
	
	public String mModelName;	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		Log.d("TestMenuBroadcastReceiver", "SkyMenu Receive Broadcast Intent: "
				+ action);

		// Throws SecurityException unless the sender or this process holds FACTORY_TEST. An
		// unpermitted broadcast therefore stops after the log line above.
		context.enforceCallingOrSelfPermission("android.permission.FACTORY_TEST",
				null);

		// Read on every broadcast and replaced with "UNKNOWN" if the lookup returns null. It is
		// only used for the 1199 branch.
		mModelName = SystemProperties.get("ro.build.product");
		
		if (mModelName == null) {
			mModelName = "UNKNOWN";
		}

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {			
	        Log.e("TestMenuBroadcastReceiver","ACTION_BOOT_COMPLETED");
	        
			// On every boot these Bluetooth debug options are reset to off, so an option switched
			// on during one session does not survive a restart.
			mPrefs = context.getSharedPreferences("BT_Log_Prefs", Context.MODE_PRIVATE);
			mPrefsEditor = mPrefs.edit();
	
			mPrefsEditor.putBoolean("cb_bluez_log",	false);
			mPrefsEditor.putBoolean("cb_dbus_log", false);
			mPrefsEditor.putBoolean("cb_sspdebug", false);
			mPrefsEditor.putBoolean("cb_liba2dp_debug", false);
			mPrefsEditor.putBoolean("cb_liba2dp_verbose", false);
	
	
			mPrefsEditor.putBoolean("cb_bt_kernel_log_mgmt",	false);
			mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_core",	false);
			mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_event",	false);
			mPrefsEditor.putBoolean("cb_bt_kernel_log_hci_conn",	false);
	
			mPrefsEditor.putBoolean("cb_ble_rf_test",	false);
	
	
			mPrefsEditor.putBoolean("cb_audioloopback",	false);
	
			mPrefsEditor.putBoolean("cb_hci_snoop_log",	false);
	
			// commit writes synchronously, so the values are stored before onReceive returns.
			mPrefsEditor.commit();
		}
		
		else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {				
		}				
		 
		// phone code
		else if (intent.getData().equals(Uri.parse("android_hidden_code://8378522"))) { 

			// The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start the screen from here; every launch below sets it too.
			Intent modecheck = new Intent(Intent.ACTION_MAIN);
			modecheck.setClass(context, TestMenuActivity.class);
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		
		}
		
		else if (intent.getData().equals(Uri.parse("android_hidden_code://4648"))) {
			
			Intent modecheck = new Intent(Intent.ACTION_MAIN);
			modecheck.setClass(context, Test4648Activity.class);
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		

	
		else if (intent.getData().equals(Uri.parse("android_hidden_code://1236"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);
			modecheck.setClass(context, Test1236Activity.class);
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		

		else if (intent.getData().equals(Uri.parse("android_hidden_code://4649"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);
			modecheck.setClass(context, Test4649Activity.class);
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}

		else if (intent.getData().equals(Uri.parse("android_hidden_code://1199"))) {

			// The product name is compared ignoring case. The one listed name opens the main
			// activity, and every other name, including "UNKNOWN", opens the total activity.
			Intent modecheck = new Intent(Intent.ACTION_MAIN);			
			//for EF56S
			if(mModelName.equalsIgnoreCase("ef56s")){
    			modecheck.setClass(context, Test1199MainActivity.class);
			}else{
				modecheck.setClass(context, Test1199TotalActivity.class);
			}

			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		else if (intent.getData().equals(Uri.parse("android_hidden_code://872"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);

			Log.d("TestMenuBroadcastReceiver", "872 hidden code");
			modecheck.setClass(context, Test872Activity.class);

			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		else if (intent.getData().equals(Uri.parse("android_hidden_code://76638"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);

			Log.d("TestMenuBroadcastReceiver", "76638 hidden code");
			// Opens the list screen defined in TestMenuActivityUsingGyro.
			modecheck.setClass(context, TestMenuActivityUsingGyro.class);

			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		else if (intent.getData().equals(Uri.parse("android_hidden_code://1697"))) {			
						
			Intent modecheck = new Intent(Intent.ACTION_MAIN);

									

			// Defaults to "0" when the property is unset, so the first use of this code enables
			// stability mode.
			String mModeTest = SystemProperties.get("persist.service.stability", "0");

			Log.e("TestMenuBroadcastReceiver", "Test 1697" + mModeTest);
			
			// Toggles the property. "0" becomes "1" and "1" becomes "0"; any other value is forced
			// to "1", and a toast reports the new state.
			if(mModeTest.equals("0")){
					SystemProperties.set("persist.service.stability", "1");
					Log.e("TestMenuBroadcastReceiver",
							"Test 1697 : STABILITY_PROP set 1");	
					Toast.makeText(context, "Stability Test Enable", 500).show();
					
				}		
			else if(mModeTest.equals("1")){										
				Log.e("TestMenuBroadcastReceiver","Test 1697 : STABILITY_PROP set 0");
				SystemProperties.set("persist.service.stability", "0");
				Toast.makeText(context, "Stability Test Disable", 500).show();
			}
			else{				
				Log.e("TestMenuBroadcastReceiver","Test 1697 : STABILITY_PROP set 1 : else");
				SystemProperties.set("persist.service.stability", "1");				
				Toast.makeText(context, "Stability Test Enable", 500).show();
			}
			
		}		
		// Hidden code: sensor
		else if (intent.getData().equals(Uri.parse("android_hidden_code://1133"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);

			Log.d("TestMenuBroadcastReceiver", "1133 hidden code");
			
			modecheck.setClass(context, Test1133Activity.class);			 
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}		
		// Hidden code: Bluetooth test menu
		else if (intent.getData().equals(Uri.parse("android_hidden_code://258386684"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);

			Log.d("TestMenuBroadcastReceiver", "bluetooth log test menu");
						
			modecheck.setClass(context, Test258386684Activity.class);			 
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}
		else if (intent.getData().equals(Uri.parse("android_hidden_code://3838"))) {

			Intent modecheck = new Intent(Intent.ACTION_MAIN);
   			modecheck.setClass(context, Test3838Activity.class);
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
			
		}
		// Hidden code: fingerscan security level menu
		else if (intent.getData().equals(Uri.parse("android_hidden_code://34643777468"))) {
			
			// No class or package is set, so the system picks the activity by action alone.
			// startActivity throws ActivityNotFoundException if nothing handles this action.
			Intent modecheck = new Intent();

			modecheck.setAction("com.almero.action.fingerscan.testmenu.setsecuritylevel");
			modecheck.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(modecheck);
		}

	}
}
