/*
 * Launches rear-camera video recording without any OIS setting, then closes itself. It first calls
 * Sky_access_nand with fixed arguments. It then tries the vendor camera with main-sensor and
 * camcorder extras, then the stock VideoCamera with a facing extra, and finally a generic
 * VIDEO_CAMERA intent.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.almero.test.Sky_access_nand;

public class RearCamcorder_PE extends Activity {

    private Intent intent = null;    
    Sky_access_nand mSky_accessnand = new Sky_access_nand();

    private String skyCamera = "com.almero.app.vegacamera";
    private String skyVideoCameraActivity = "com.almero.app.vegacamera.Camera";
    private String androidCamera = "com.google.android.camera";
    private String androidVideoCameraActivity = "com.android.camera.VideoCamera";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This runs once on every creation, before any camera package is looked up.
        mSky_accessnand.Access_nand_int_value(0x10007001, 0x1A, 1);
        
        intent = new Intent();
        Bundle newExtras = new Bundle();

        try {
            // Used only to test that the vendor package is installed.
            ApplicationInfo aInfo = getPackageManager()
                    .getApplicationInfo(skyCamera, 0);
            intent.setClassName(skyCamera, skyVideoCameraActivity);
            newExtras.putString("select-sensor", "main");
            newExtras.putString("select-mode", "camcorder");
            Log.d("RearCamcorder_PE", "app info skycamera "+aInfo.className);
        } 
        catch (PackageManager.NameNotFoundException e) {
            try {
                    ApplicationInfo aInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
                    intent.setClassName(androidCamera, androidVideoCameraActivity);
                    // 0 is the value of Camera.CameraInfo.CAMERA_FACING_BACK, so this asks for the
                    // rear camera.
                    intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
                    Log.d("RearCamcorder_PE", "app info camera "+aInfo.className);
                } 
            catch (PackageManager.NameNotFoundException e1) {
                intent = new Intent("android.media.action.VIDEO_CAMERA");
            }
            e.printStackTrace();
        }
        
        if (newExtras != null) {
              // Vendor-path extras only. The fallback paths leave this bundle empty.
              intent.putExtras(newExtras);
          }
        startActivity(intent);        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Close once the camera app has been launched
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
