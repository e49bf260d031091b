/*
 * Launches a camera app and closes itself. onCreate first calls Access_nand_int_value with fixed
 * arguments. It then targets the first camera package that is installed, falling back to a second
 * package and then to the generic still-image camera action, and starts the intent. Because
 * onResume follows onCreate at once, finish() removes this activity right after the launch.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.almero.test.Sky_access_nand;

public class RearCamera_PE extends Activity {
	private String skyCamera = "com.almero.app.vegacamera";
	private String skyCameraActivity = "com.almero.app.vegacamera.Camera";
	private String androidCamera = "com.google.android.camera";
	private String androidCameraActivity = "com.android.camera.Camera";

	private Intent intent;

	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("RearCamera_PE", "onCreate");

		mSky_accessnand.Access_nand_int_value(268464129,
								  25,
								  1);

		intent = new Intent();
		Bundle newExtras = new Bundle();
		ApplicationInfo aInfo;
		
		try {
			// Open camera preview
			aInfo = getPackageManager().getApplicationInfo(skyCamera, 0);
			intent.setClassName(skyCamera, skyCameraActivity);
			// Both extras go into the bundle only when the first package is found. For the other
			// targets the bundle added below is empty.
			newExtras.putString("select-sensor", "main");
			newExtras.putString("select-mode", "camera");
			Log.d("RearCamera_PE","app info skycamera "+ aInfo.className);
		} catch (PackageManager.NameNotFoundException e) {
			try {
				aInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
				intent.setClassName(androidCamera, androidCameraActivity);
				// Camera facing 0 is sent as an intent extra to the second package's activity.
				intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
				Log.d("RearCamera_PE","app info camera "+ aInfo.className);
			} catch (PackageManager.NameNotFoundException e1) {
				// A fresh intent replaces the earlier one, so only the generic action and the
				// empty bundle remain.
				intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			}
			e.printStackTrace();
		}


		if (newExtras != null)
        {
	        intent.putExtras(newExtras);
        }
        else
        {
	        Log.e("RearCamera_PE", "newExtras is null!");
        }

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closing here leaves the launched camera activity in front.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
