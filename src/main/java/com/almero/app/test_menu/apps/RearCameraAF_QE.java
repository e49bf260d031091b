/*
 * Shows a portrait rear-camera preview and runs autofocus each time the button is pressed, logging
 * the result. onCreate opens the camera and sets 640x480 picture and preview sizes. surfaceCreated
 * attaches the holder, reopening the camera if it was released, and surfaceChanged reapplies
 * parameters and starts the preview. surfaceDestroyed stops and releases the camera. Surface
 * callbacks are registered only when both the button and the SurfaceView are found.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.almero.app.test_menu.R;

import java.io.IOException;

public class RearCameraAF_QE extends Activity implements SurfaceHolder.Callback,OnClickListener { 
    private Camera mCamera;
    private Camera.Parameters mParameters;
    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    
    public Button mAFButton;
    
        
    private final class AutoFocusCallback implements
    android.hardware.Camera.AutoFocusCallback {
        /**
         * Only logs whether focus succeeded. There is no retry and no on-screen feedback.
         */
        public void onAutoFocus(boolean focused, Camera camera) {        
            Log.d("RearCameraAF_QE", "onAutoFocus(), focused=" + focused);
        }
    };
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window myWindow= getWindow();
        myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        // requestWindowFeature must run before setContentView, which comes next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.rear_camera_af_qe);
        
        // Camera.open() with no argument opens the first back-facing camera.
        mCamera = Camera.open();
        // Rotating the display 90 degrees shows landscape sensor frames upright, which is why the
        // view below is sized 480 wide by 640 tall.
        mCamera.setDisplayOrientation(90);
        mParameters = mCamera.getParameters(); 
        mParameters.set("orientation", "portrait");
        mParameters.setPictureSize(640, 480);
        mParameters.setPreviewSize(640, 480);
        mCamera.setParameters(mParameters);
        
        mAFButton = (Button)findViewById(R.id.Button01);
        // Without the button, no surface callback is registered, so the preview never starts.
        if(mAFButton!=null){
            mAFButton.setOnClickListener(this);
            mAFButton.setText("Start auto focus");
            
            mSurfaceView = (SurfaceView)findViewById(R.id.SurfaceView01);
            if(mSurfaceView != null){
                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                lp.width = 480;
                lp.height = 640;
                mSurfaceView.setLayoutParams(lp);
    
                mSurfaceHolder = mSurfaceView.getHolder();
                mSurfaceHolder.addCallback(RearCameraAF_QE.this);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    
            }
        }
    }
    
    public void onStop(){
        Log.d("RearCameraAF_QE", "onStop()");
        super.onStop();
    }
            
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("RearCameraAF_QE", "surfaceChanged() width=" + width + " height=" + height);
        
        try {
            // Reapplies the stored parameters on every surface change. An IllegalArgumentException
            // is swallowed, and then the preview does not start.
            mCamera.setParameters(mParameters);
            mCamera.startPreview();
        } catch (IllegalArgumentException e) {
        }
    }

    public void surfaceCreated(SurfaceHolder holder) { 
        Log.d("RearCameraAF_QE", "surfaceCreated()");
        
        try {
            // mCamera is null after surfaceDestroyed released it, so returning to a recreated
            // surface reopens the camera here.
            if (mCamera == null) {
                mCamera = Camera.open();
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(holder);         
        } catch (IOException exception) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("RearCameraAF_QE", "surfaceDestroyed()");
        
        // Releasing here frees the camera for other apps while the surface is gone.
        mCamera.stopPreview();                
        mCamera.release();
        mCamera= null;
    }

    @Override
    public void onClick(View arg0) {
        Log.d("RearCameraAF_QE", "onClick()");
        // The focus result arrives later through mAutoFocusCallback, not as a return value.
        mCamera.autoFocus(mAutoFocusCallback);    
    }
}
