/*
 * Shows a full-screen, portrait, always-on preview from the front camera. onCreate opens the
 * camera, fixes picture and preview sizes at 640x480 and hooks this activity to the layout's
 * SurfaceView holder. The holder callbacks then attach the surface in surfaceCreated and start the
 * preview in surfaceChanged. The camera stays open until onDestroy stops and releases it.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.almero.app.test_menu.R;

import java.io.IOException;

public class FrontCameraRF_QE extends Activity implements SurfaceHolder.Callback {

	//----------------------------------------------------------------------------------------
	// Shows the front camera preview.
	//----------------------------------------------------------------------------------------	
	
	private Camera                  mCamera;
	private Camera.Parameters       mParameters;
	SurfaceView                     mSurfaceView;
	SurfaceHolder                   mSurfaceHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Window myWindow = this.getWindow(); 
	    myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    // requestWindowFeature must come before setContentView, or the window rejects it at
	    // runtime.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
				
	    this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	    	    	    
	    //----------------------------------------------------------------------------------------	
		// Preview Layout		
	    //----------------------------------------------------------------------------------------	
		setContentView (R.layout.front_camera_rf_qe);			

		//----------------------------------------------------------------------------------------	
		// Camera Open
		//----------------------------------------------------------------------------------------	
		mCamera	= Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);		
		
		// Rotates the on-screen preview 90 degrees so the landscape sensor image reads upright in
		// portrait.
		mCamera.setDisplayOrientation(90);	//portrait
		
		mParameters = mCamera.getParameters();						

		mParameters.setPictureSize (640, 480);
		mParameters.setPreviewSize (640, 480);		

		// portrait
		mParameters.set("orientation", "portrait");				
		// Parameters are copied out, edited and written back as a whole; edits to mParameters have
		// no effect until this call.
		mCamera.setParameters (mParameters);
		
		//----------------------------------------------------------------------------------------	
		// SurfaceView
		//----------------------------------------------------------------------------------------	
		mSurfaceView = (SurfaceView)findViewById(R.id.SurfaceView01);		
		// When the view is missing, no callback is registered, so the preview never starts, though
		// the camera is still held until onDestroy.
		if (mSurfaceView != null)
		{				
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			// Width and height are swapped against the 640x480 preview because the display is
			// rotated, so the view matches the turned image.
			lp.width  = 480;	//portrait
			lp.height = 640;	//portrait
			mSurfaceView.setLayoutParams(lp);
			
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			// Push-buffer surfaces are what the camera preview needs on older platforms, where
			// other types fail to show frames.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}		
	} 	
	
	public void onStop ()
    {  
		Log.d ("FrontCameraRF_QE", "onStop()");
		super.onStop();		
    }
	
	// This callback is called after any change to the surface's
	// format or size.
	//-----------------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d ("FrontCameraRF_QE", "surfaceChanged() width=" + width + " height=" + height);

		try {
			// By this point surfaceCreated has set the preview display, so the preview can start;
			// a rejected argument is ignored and the screen simply stays blank.
			mCamera.startPreview();
		} catch (IllegalArgumentException e) {
		}
	}	
	
	// This callback will called immediately after the surface is
	// first created.
	//-----------------------------------------------------------------------------
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d ("FrontCameraRF_QE", "surfaceCreated()");

		try {			
			mCamera.setPreviewDisplay(holder);			
		} catch (IOException exception) {
			// Releasing here frees the device when the surface cannot be attached, and the null
			// marks it gone for onDestroy.
			mCamera.release();
			mCamera = null;
		}
	}
		
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// The preview is left running when the surface goes; it is stopped only in onDestroy.
		Log.d ("FrontCameraRF_QE", "surfaceDestroyed(), but don't stop preview!");
	}	
	
	@Override
	protected void onDestroy()
	{
		// The check covers the case where surfaceCreated already released the camera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}
}
