/*
 * Starts a camera app set to record video from the front sensor, then closes itself. onCreate
 * first calls Access_nand_int_value with fixed arguments. It then picks the target by probing
 * installed packages: the vendor camera with sensor and mode extras, else the stock camera with a
 * facing extra, else any app that answers the generic video camera action.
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

public class FrontCamcorder_PE extends Activity {

	Sky_access_nand mSky_accessnand = new Sky_access_nand();

	//----------------------------------------------------------------------------------------
	// Launches the front camera in camcorder mode.
	//----------------------------------------------------------------------------------------

	private String skyCamera 					 = "com.almero.app.vegacamera";
	private String skyVideoCameraActivity 		 = "com.almero.app.vegacamera.Camera";
	private String androidCamera				 = "com.google.android.camera";
	private String androidVideoCameraActivity 	 = "com.android.camera.VideoCamera";
	
	private Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		mSky_accessnand.Access_nand_int_value(0x10007001,0x28,1);

		intent = new Intent();
		Bundle extras = new Bundle();

		// Prefer the vendor camera, then the stock camera, then any video camera app
		try{
			// getApplicationInfo throws NameNotFoundException when the package is absent, which
			// moves control to the next choice before any class name is set.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(skyCamera, 0);
			
			intent.setClassName(skyCamera, skyVideoCameraActivity);

			//param set
			extras.putString("select-sensor", "sub");
			extras.putString("select-mode", 	 "camcorder"  );

			Log.d("FrontCamcorder_PE", "app info skycamera " + appInfo.className);

		} catch(PackageManager.NameNotFoundException e) {
			try{
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
				
				// The stock camera reads the facing as an int extra, where 1 selects the front
				// camera.
				intent.setClassName(androidCamera, androidVideoCameraActivity);
				
				//param set
				intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
				
				Log.d("FrontCamcorder_PE", "app info camera " + appInfo.className);
				
			} catch(PackageManager.NameNotFoundException e2) {
				// A bare action intent lets the system pick whichever installed app handles video
				// capture.
				intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
			}			
			e.printStackTrace();
		} 
		
		// extras is never null here, so the bundle is always merged; it holds entries only on the
		// vendor path.
		if(extras != null) {
			intent.putExtras(extras);				
		}
		
		startActivity(intent);		
	}
	
	@Override
    protected void onResume() {   	
		super.onResume();		
		// onResume follows onCreate, so the activity finishes right after launching the camera.
		finish();
    }
	
	@Override
    protected void onDestroy() {		
		super.onDestroy();		
	}
}
