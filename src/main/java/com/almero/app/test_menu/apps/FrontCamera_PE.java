/*
 * Launches a camera app on the front sensor in photo mode and then closes itself. onCreate calls
 * Sky_access_nand with fixed arguments, then builds an intent by probing installed packages in
 * order. It takes the first camera package with "select-sensor" set to "sub" and "select-mode" set
 * to "camera", otherwise the second package's camera activity asked to face front, otherwise any
 * app handling the still-image camera action. onResume finishes the activity right after the
 * launch.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.almero.test.Sky_access_nand;

public class FrontCamera_PE extends Activity {
    
    private Intent intent;

    private String skyCamera = "com.almero.app.vegacamera";
    private String skyCameraActivity = "com.almero.app.vegacamera.Camera";
    private String androidCamera = "com.google.android.camera";
    private String androidCameraActivity = "com.android.camera.Camera";
    
	Sky_access_nand mSky_accessnand = new Sky_access_nand();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("FrontCamera_PE", "onCreate");
        
        // nand on
        mSky_accessnand.Access_nand_int_value(268464129, 30, 1);
        
        intent = new Intent();
        Bundle newExtras = new Bundle();

        try {
        	// getApplicationInfo throws NameNotFoundException when the package is not installed,
        	// which moves on to the next choice; appInfo is used only for logging.
        	ApplicationInfo appInfo = getPackageManager().getApplicationInfo(skyCamera, 0);
            intent.setClassName(skyCamera, skyCameraActivity);
            
            //mung-test subcamera
            newExtras.putString("select-sensor","sub");
            
            // camera mode
            newExtras.putString("select-mode", "camera");
            
    		Log.d("FrontCamera_PE", "app info skycamera " + appInfo.className);
    	}
        catch(PackageManager.NameNotFoundException e) {
        	try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
                intent.setClassName(androidCamera, androidCameraActivity);
                intent.putExtra("android.intent.extras.CAMERA_FACING", android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
                
            	Log.d("FrontCamera_PE", "app info camera " + appInfo.className);
        	}
        	catch(PackageManager.NameNotFoundException ne) {
                // The intent is replaced, so only the action remains; newExtras is empty on both
                // fallback paths, so attaching it below adds nothing.
                intent = new Intent( "android.media.action.STILL_IMAGE_CAMERA" );
            }
            // Printed whenever the first package is missing, even when a fallback was found.
            e.printStackTrace();
        }

        if( newExtras != null )
        {
        	intent.putExtras( newExtras );
        }
        else
        {
        	Log.e("FrontCamera_PE", "newExtras is null!");
        }

        startActivity( intent );
    }
    
    protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate has started the camera, so this activity finishes at
		// once and is gone from the back stack when the camera closes.
		finish();
  	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
