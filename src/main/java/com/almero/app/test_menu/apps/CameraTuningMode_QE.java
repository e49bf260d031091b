/*
 * Opens a camera app in tuning mode and then closes itself. It first calls Access_nand_int_value,
 * then targets the activity named in skyCamera if that package is installed, else the one in
 * androidCamera, else any app that answers the still-image camera action. The "tuning_mode" extra
 * is set only when the first package is found. onResume finishes this activity, so it lasts only
 * long enough to start the camera.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.almero.test.Sky_access_nand;

public class CameraTuningMode_QE extends Activity{
	private Intent intent;
	private String skyCamera = "com.almero.app.vegacamera";
	private String skyCameraActivity = "com.almero.app.vegacamera.Camera";

	private String androidCamera = "com.google.android.camera";
	private String androidCameraActivity = "com.android.camera.Camera";

    Sky_access_nand mSky_accessnand = new Sky_access_nand();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.v("CameraTuningMode_QE","onCreate");
	    // Runs before any package lookup, so it happens even when no camera app is found.
	    mSky_accessnand.Access_nand_int_value(0x10007001, 25, 1);
		// run sky_cameraProcess when this menu clicked		
		intent = new Intent();

		Bundle newExtras = new Bundle();
		try{

			// SKY CAMERA에서 EXTRA로 TUNING MODE값을 넘기고      
			// CAMERA 실행 전에는 reset하기 위해서
			// EXTRA를 새로 생성합니다.
	    	ApplicationInfo appInfo = getPackageManager().getApplicationInfo(skyCamera, 0);
			intent.setClassName(skyCamera, skyCameraActivity);

			newExtras.putBoolean("tuning_mode", true);
			Log.d("CameraTuningMode_QE", "app info skycamera " + appInfo.className);
		} catch(PackageManager.NameNotFoundException e){
            // Reached only when the first package is missing, so the extras bundle stays empty on
            // this path and on the generic fallback.
            try{
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
                intent.setClassName(androidCamera, androidCameraActivity);
                intent.putExtra("android.intent.extras.CAMERA_FACING",
                        0);
    			Log.d("CameraTuningMode_QE", "app info camera " + appInfo.className);
            }catch(PackageManager.NameNotFoundException e1){
                // Replaces the whole intent, dropping any class name set before, and leaves the
                // choice of app to the system.
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            }
			e.printStackTrace();
		}

        if( newExtras != null )
			intent.putExtras(newExtras);
		else
			Log.e("CameraTuningMode_QE", "newExtras is null!");

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();	

		// onResume follows onCreate, so this activity closes right after it launches the camera.
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
