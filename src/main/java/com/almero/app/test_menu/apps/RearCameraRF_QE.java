/*
 * Shows a full-screen portrait live preview from the camera that Camera.open() returns, with no
 * capture. onCreate opens and configures the camera and registers for surface events.
 * surfaceCreated binds the preview to the surface, and surfaceChanged starts it. onDestroy stops
 * and releases the camera, so the camera is held for the whole life of the activity, not only
 * while the surface exists.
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

public class RearCameraRF_QE extends Activity implements SurfaceHolder.Callback{
	private Camera mCamera;
	private Camera.Parameters mParameters;

	SurfaceHolder mSurfaceHolder;
	SurfaceView mSurfaceView;

	static final String TAG = "RearCameraRF_QE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window myWindow = getWindow();
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.rear_camera_rf_qe);

		mCamera = Camera.open();
		// Turns only the on-screen preview by 90 degrees to match the forced portrait orientation.
		mCamera.setDisplayOrientation(90);
		mParameters = mCamera.getParameters();
		mParameters.setPictureSize(640, 480);
		mParameters.setPreviewSize(640, 480);
		mParameters.set("orientation", "portrait");

		mCamera.setParameters(mParameters);
		mSurfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView01);

		if(mSurfaceView != null) {
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			// The view is portrait-shaped, 480 wide by 800 tall, to hold the 640x480 preview after
			// it is turned by 90 degrees.
			lp.width = 480;
			lp.height = 800;
			mSurfaceView.setLayoutParams(lp);
		} else {
			// Without the view, no surface callbacks are registered and the preview never starts.
			// The camera opened above is still released in onDestroy.
			return;
		}
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged() width="+width+" height="+height);
		try {
			// Runs after surfaceCreated has bound the preview display. An IllegalArgumentException
			// here is ignored and leaves the preview stopped.
			mCamera.startPreview();
		} catch (IllegalArgumentException e) {
		}
	}

    public void surfaceCreated(SurfaceHolder surfaceholder) {
    	Log.d(TAG, "surfaceCreated()");
    	try {
    		mCamera.setPreviewDisplay(surfaceholder);
    	} catch (IOException e) {
    		mCamera.release();
			mCamera = null;
    	}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The preview keeps running past surface loss; stopping and releasing happen only in
		// onDestroy.
		Log.d(TAG, "surfaceDestroyed(), but don't stop preview!");
	}
}
