/*
 * Drives the camera flash through a timed sequence using a self-reposting runnable on mHandler.
 * onCreate opens the default camera and sets its parameters, then calls the runnable directly.
 * Each call posts itself again 1 s later, acts on the current mTick and then advances it. The same
 * mParameters object is changed and pushed back with setParameters on every tick. onDestroy
 * removes any pending tick and releases the camera if it is still held.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.test_menu.R;

/** Switches the camera flash torch on and off once, then reports success.
 */
public class heatrun_CameraFlash_QE extends Activity {
    private Camera.Parameters  mParameters;
    private Camera      mCamera;
    private TextView    mTextView;

    private Handler mHandler = new Handler();
    /**
     * Tick index into the sequence: 0 flash off, 1 torch, 2 off, 3 finish.
     */
    private Integer mTick = 0;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Log.d( "Log:","Start CameraFlashTest" );
        Window myWindow = getWindow();
        myWindow.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        myWindow.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.heatrun_camera_flash_qe );

        mTextView = (TextView)findViewById( R.id.TextView01 );//text view display the state of the camera
        // Opens the default camera and keeps it until tick 3 or onDestroy releases it.
        mCamera = Camera.open();
        // Parameters are read once and kept, so each tick only changes flash-mode on this copy
        // before applying it.
        mParameters = mCamera.getParameters();
        mParameters.set( "camera_enabled", String.valueOf( 1 ) );
        mCamera.setParameters( mParameters);

        // Calling run() directly does tick 0 at once inside onCreate and schedules tick 1 for one
        // second later.
        mHandlerRunnable.run();
    }

    @Override
    public void onStop() {
        Log.d( "heatrun_CameraFlash_QE","onStop()" );
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks( mHandlerRunnable );
        if( mCamera != null ){
            mCamera.release();
        }
    }

    /**
     * timer which fires every second and steps through the flash sequence by tick
     */
    private Runnable mHandlerRunnable  = new Runnable() {
        public void run() {
            // The next tick is posted before the switch runs. That is why case 3 must remove it
            // again: otherwise a tick would fire on a released camera.
            mHandler.postDelayed( this,1000 );
            Log.d( "heatrun_CameraFlash_QE","run() mTick=" + mTick );
            switch( mTick ){
            case 0:
                mTextView.setText( "Flash ready" );
                mParameters.set( "flash-mode", "off" );
                mCamera.setParameters( mParameters );
                break;
            case 1:
                mTextView.setText( "Flash ON" );
                mParameters.set( "flash-mode", "torch" );
                mCamera.setParameters( mParameters );
                break;
            case 2:
                mTextView.setText( "Flash OFF" );
                mParameters.set( "flash-mode", "off" );
                mCamera.setParameters( mParameters );
                break;
            //stops the timer, releases the camera and
            //sets the results of the success.
            case 3:
                mHandler.removeCallbacks( mHandlerRunnable );
                mCamera.release();
                // Clearing the field makes onDestroy skip a second release.
                mCamera     = null;
                Uri uri   = Uri.parse( "content://CameraFlashTest!!" );
                Intent i  = new Intent( null,uri );
                setResult( RESULT_OK,i );
                finish();

            }
            // This also runs after case 3, leaving mTick at 4, which no case matches.
            mTick ++;
        }
    };

    /**
     * Back cancels without touching the camera; onDestroy removes the timer and releases it.
     * Returning true consumes every key.
     */
    public boolean onKeyDown( int keyCode,KeyEvent event ) {
        switch( keyCode ){
        case KeyEvent.KEYCODE_BACK:
            Uri uri = Uri.parse( "content://CameraFlashTest Cancel!!" );
            Intent i = new Intent( null, uri );
            setResult( RESULT_CANCELED, i );
            finish();
        }
        return true;
    }

}
