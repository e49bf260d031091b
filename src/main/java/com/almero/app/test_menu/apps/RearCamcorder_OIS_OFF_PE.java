/*
 * Launches rear-camera video recording with optical stabilisation turned off, then closes itself.
 * It first tries the vendor camera package, passing string extras that select the main sensor,
 * camcorder mode and OIS off. If that package is absent, it targets the stock camera's VideoCamera
 * activity with back-facing and OIS 0 extras. If neither is installed, it sends a generic
 * VIDEO_CAMERA intent for the system to resolve.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;

import com.almero.test.Sky_access_nand;

public class RearCamcorder_OIS_OFF_PE extends Activity {

    private Intent intent = null;
    Sky_access_nand mSky_accessnand = new Sky_access_nand();

    private String skyCamera = "com.almero.app.vegacamera";
    private String skyVideoCameraActivity = "com.almero.app.vegacamera.Camera";
    private String androidCamera = "com.google.android.camera";
    private String androidVideoCameraActivity = "com.android.camera.VideoCamera";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        intent = new Intent();
        Bundle newExtras = new Bundle();

        try {
            // getApplicationInfo only tests whether the package exists. NameNotFoundException
            // moves on to the next choice.
            ApplicationInfo aInfo = getPackageManager()
                    .getApplicationInfo(skyCamera, 0);
            intent.setClassName(skyCamera, skyVideoCameraActivity);
            newExtras.putString("select-sensor", "main");
            newExtras.putString("select-mode", "camcorder");
            newExtras.putString("ois-mode", "off");
            Log.d("RearCamcorder_OIS_OFF_PE", "app info skycamera "+aInfo.className);
        } 
        catch (PackageManager.NameNotFoundException e) {
            try {
                    ApplicationInfo aInfo = getPackageManager().getApplicationInfo(androidCamera, 0);
                    intent.setClassName(androidCamera, androidVideoCameraActivity);
                    
                    intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
                    intent.putExtra("android.intent.extras.CAMERA_OIS", 0);
                    Log.d("RearCamcorder_OIS_OFF_PE", "app info camera "+aInfo.className);
                } 
            catch (PackageManager.NameNotFoundException e1) {
                // Replaces the intent with an implicit action, so no class name is set on this
                // path.
                intent = new Intent("android.media.action.VIDEO_CAMERA");
            }
            e.printStackTrace();
        }
        
        // newExtras is filled only on the vendor path. On both fallback paths it is empty and adds
        // nothing.
        if (newExtras != null) {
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
