/*
 * Runs a flash test screen with three buttons: one toggles the torch on and off once a second, and
 * the other two force it on or off. onCreate opens the camera and reads a single Camera.Parameters
 * object, and every later flash change edits and reapplies that same object. Each button first
 * removes any pending toggle callback, so only one mode drives the flash at a time. The camera is
 * released in onStop and reopened in onRestart.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;

public class CameraFlash_QE extends Activity implements Button.OnClickListener {

	private Camera					 	mCamera;
	private Camera.Parameters			mParameters;

	private Handler						mHandler = new Handler();
	private Button						mOnOffButton, mOnButton, mOffButton;
	private TextView					mTextView;
	/**
	 * Counts toggle steps, not cycles: an even value means the next run turns the torch on and an
	 * odd value means it turns it off.
	 */
	private Integer						mCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window myWindow = this.getWindow();
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.camera_flash_qe);

		mOnOffButton = (Button)findViewById(R.id.Button01);
		// If a view is missing, setup stops here, before the camera is opened.
		if(mOnOffButton == null) return;
		mOnOffButton.setOnClickListener(this);
		mOnOffButton.setText("Repeat ON/OFF");

		mOnButton = (Button)findViewById(R.id.Button02);
		if(mOnButton == null) return;
		mOnButton.setOnClickListener(this);
		mOnButton.setText("Force ON");

		mOffButton = (Button)findViewById(R.id.Button03);
		if(mOffButton == null) return;
		mOffButton.setOnClickListener(this);
		mOffButton.setText("Force OFF");

		mTextView = (TextView)findViewById(R.id.TextView01);
		if(mTextView == null) return;
		mTextView.setText(Integer.toString(0));

		mCamera = Camera.open();
		mParameters = mCamera.getParameters();
		// The change stays in the local parameters copy until the first setParameters call sends
		// it to the camera.
		mParameters.set("camera_enabled", String.valueOf(1));
	}

    public void onStop() {
    	Log.d("CameraFlash_QE", "onStop()");

    	// The pending toggle has to be cancelled before release, or the runnable would call
    	// setParameters on a released camera.
    	mHandler.removeCallbacks(mHandlerRunnable);

		mCamera.release();
		mCamera = null;

    	super.onStop();
    }

    public void onRestart() {
    	super.onRestart();
    	mCamera = Camera.open();
    }

    public void onClick(View v) {
    	Log.d("CameraFlash_QE", "onClick()");

    	if((Button)v == mOnOffButton) {
    		Log.d("CameraFlash_QE", "Repeat ON/OFF");

    		// Removing the callback before calling run() directly keeps a second click from
    		// starting another chain, which would double the toggle rate.
    		mHandler.removeCallbacks(mHandlerRunnable);
        	mHandlerRunnable.run();

     	} else if((Button)v == mOnButton) {
    		Log.d("CameraFlash_QE", "Force On");

    		mHandler.removeCallbacks(mHandlerRunnable);
    		mParameters.set("flash-mode", "torch");
	        mCamera.setParameters(mParameters);

     	} else if((Button)v == mOffButton) {
    		Log.d("CameraFlash_QE", "Force OFF");

    		mHandler.removeCallbacks(mHandlerRunnable);
    		mParameters.set("flash-mode", "off");
	        mCamera.setParameters(mParameters);
     	}
    }

    // Toggles the torch once a second; the counter shows completed on/off cycles.
    private Runnable mHandlerRunnable = new Runnable(){
        public void run(){
    		// The next run is scheduled first, so the chain keeps going until removeCallbacks
    		// stops it.
    		mHandler.postDelayed(this, 1000);
    		Log.d("CameraFlash_QE", "run()");

    		if(mCount%2 == 1) {
    			mParameters.set("flash-mode", "off");
    			mCamera.setParameters(mParameters);
    		} else {
    			mParameters.set("flash-mode", "torch");
    			mCamera.setParameters(mParameters);
    		}
    		mCount += 1;
    		// Integer division gives full on/off cycles: steps 0 and 1 show 0, and after the
    		// fourth step mCount is 4 and 2 is shown.
    		mTextView.setText(Integer.toString(mCount / 2));
        }
    };
}
