/*
 * Opens the front camera in portrait and shows its preview in a SurfaceView. A self-reposting
 * runnable counts seconds: at count 4 it calls takePicture, and at count 8 it stops the preview,
 * releases the camera and returns RESULT_OK. The JPEG callback stores the bytes by inserting a
 * media-store row with addImage and handing the data to ImageManager.storeImage, then restarts the
 * preview through setViewFinder. The SurfaceHolder callbacks attach the display and start the
 * preview. A failed setPreviewDisplay sets mCamera to null, which the count 4 and 8 branches and
 * surfaceChanged check for.
 */
package com.almero.app.test_menu.apps.heatrun;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.app.test_menu.apps.camera.ImageManager;

import java.io.File;
import java.io.IOException;

/** Takes one picture with the front camera, stores it in the media store
 *  and then reports success.
 */
public class heatrun_FrontCamera_QE extends Activity implements SurfaceHolder.Callback {
    /**
     * External images table that addImage inserts rows into.
     */
    private static Uri            sStorageURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Passed to addImage as filePath, so a row's _data becomes this directory, a slash and the
     * time-based title.
     */
    public static final String    CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() +
                                                             "/DCIM/Camera";
    private Camera.Parameters  mParameters;
    private Camera      mCamera;
    private TextView    mTextView;
    private Button      mSnapshotButton;

    private ShutterCallback     mShutterCallback            = new ShutterCallback();
    private RawPictureCallback  mRawPictureCallback         = new RawPictureCallback();
    private JpegPictureCallback mJpegPictureCallback        = new JpegPictureCallback();

    private Uri         mLastContentUri;
    /**
     * Estimated pictures that still fit, from calculatePicturesRemaining. It is -1 with no storage
     * and -2 on error, and storeImage only runs while it is above zero.
     */
    private  int        mPictureRemaining;
    /**
     * Static and set in onCreate; storeImage and addImage both use it.
     */
    private static      ContentResolver mContentResolver;
    SurfaceView         mSurfaceView;
    SurfaceHolder       mSurfaceHolder;

    /**
     * Seconds since the runnable started. It is written to mTextView, which is kept invisible.
     */
    private Integer mCount = 0;
    private Handler mHandler = new Handler();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Log.d( "Log:","Start CameraCntTest" );
        Window myWindow = getWindow();
        myWindow.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        myWindow.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView( R.layout.heatrun_rear_camera_qe );

        mCamera     = Camera.open( Camera.CameraInfo.CAMERA_FACING_FRONT );
        // The display orientation of 90 and the rotation parameter of 90 turn both the preview and
        // the saved JPEG for the portrait layout.
        mCamera.setDisplayOrientation( 90 );
        mParameters = mCamera.getParameters();

        mParameters.set( "jpeg-quality", 85 );
        mParameters.set( "luma-adaptation", String.valueOf( 4 ) );
        mParameters.set( "orientation", "portrait" );
        mParameters.set( "rotation",90 );
        mParameters.setPictureSize( 800, 480 );
        mParameters.setPreviewSize( 800, 480 );
        mCamera.setParameters( mParameters );

        mContentResolver = getContentResolver();
        mTextView = (TextView)findViewById( R.id.TextView01 );
        // If any view is missing, onCreate returns before the runnable starts, so no picture is
        // taken and no result is set; the camera stays open until onDestroy.
        if( mTextView == null ){
            return ;
        }
        // Initialize the UI.
        mTextView.setText( Integer.toString( 0 ) );
        mTextView.setVisibility( View.INVISIBLE );

        mSnapshotButton = (Button)findViewById( R.id.Button01 );
        if( mSnapshotButton == null ){
            return ;
        }
        mSnapshotButton.setText( "Start snapshot" );
        mSnapshotButton.setVisibility( View.INVISIBLE );

        mSurfaceView = (SurfaceView)findViewById( R.id.SurfaceView01 );
        if( mSurfaceView == null ) {
            return ;
        }

        // 480x800 is the 800x480 preview size with width and height swapped to match the 90-degree
        // display rotation.
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width        = 480;
        lp.height       = 800;
        mSurfaceView.setLayoutParams( lp );
        Log.d( "Log:","Start CameraCntTest1" );
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback( this );
        mSurfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
        mPictureRemaining = calculatePicturesRemaining();
        Log.d( "Log:","Start CameraCntTest2") ;

        // The direct call handles count 0 now and schedules count 1, so the shot comes at about 4
        // s and the finish at about 8 s.
        mHandlerRunnable.run();
    }

    @Override
    public void onStop() {
        Log.d( "heatrun_FrontCamera_QE","onStop()" );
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

    private Runnable mHandlerRunnable  = new Runnable() {
        public void run() {
            // The next call is posted first, which is why case 8 has to remove it.
            mHandler.postDelayed( this,1000 );
            Log.d( "heatrun_FrontCamera_QE","run() mCount=" + mCount );

            // Only counts 4 and 8 do anything; every other count just advances the counter.
            switch( mCount ){
            case 4:
                if( mCamera != null ){
                    mCamera.takePicture( mShutterCallback,mRawPictureCallback,mJpegPictureCallback);
                }
                break;

            //stops the timer, releases the camera and
            //sets the results of the success.
            case 8:
                mHandler.removeCallbacks( mHandlerRunnable );
                if( mCamera != null ){
                    mCamera.stopPreview();
                    mCamera.release();
                }
                mCamera     = null;
                Uri uri   = Uri.parse( "content://CameraCntTest!!" );
                Intent i  = new Intent( null,uri );
                setResult( RESULT_OK,i );
                finish();

            }

            // This still runs after case 8, because finish() does not return from this method; the
            // count ends at 9.
            mCount ++;
            mTextView.setText( Integer.toString( mCount ) );
        }
    };

    /**
     * The preview is started before the parameters are pushed. An IllegalArgumentException from
     * setParameters is swallowed, so a rejected parameter set leaves the preview running.
     */
    public void surfaceChanged( SurfaceHolder holder,int format,int width,int height ) {
        Log.d( "heatrun_FrontCamera_QE","surfaceChanged()" );
        if( mCamera == null ){
            return ;
        }
        mParameters.set( "camera_enabled", String.valueOf( 1 ) );
        mCamera.startPreview();

        try {
            mCamera.setParameters( mParameters );
        }catch ( IllegalArgumentException e ) {
        }
    }

    /**
     * If the display cannot be attached, the camera is released and set to null, so later
     * callbacks and the runnable skip it.
     */
    public void surfaceCreated( SurfaceHolder holder ) {
        Log.d( "heatrun_FrontCamera_QE","surfaceCreated()" );
        try {
            mCamera.setPreviewDisplay( holder );
        }catch ( IOException e ) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("heatrun_FrontCamera_QE", "surfaceDestroyed()");
    }

    /**
     * The shutter and raw callbacks only log; takePicture is handed all three so each stage shows
     * up in the log.
     */
    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback {
        public void onShutter(){
            Log.d("heatrun_FrontCamera_QE", "ShutterCallback.onShutter()");
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] rawData, Camera camera) {
            Log.d("heatrun_FrontCamera_QE", "RawPictureCallback.onPictureTaken()");
        }
    }

    private final class JpegPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            Log.d("heatrun_FrontCamera_QE","JpegPictureCallback.onPictureTaken()");
            // With no storage (-1), an error (-2) or zero space the bytes are dropped, but the
            // preview is restarted either way because it stops after takePicture.
            if( mPictureRemaining > 0 ){
                storeImage( jpegData );
            }
            restartPreview();
        }
    }

    /**
     * Forces a layout pass, starts the preview again at 800x480 and recomputes the
     * remaining-picture estimate after the write.
     */
    private void restartPreview(){
        Log.d( "heatrun_FrontCamera_QE","heatrun_CameraCntTest.restartPreview()" );
        mSurfaceView.requestLayout();
        mSurfaceView.invalidate();
        setViewFinder( 800,480,true );
        mPictureRemaining = calculatePicturesRemaining();
    }

    /**
     * Reattaches the holder, applies the preview size and starts the preview. If attaching fails,
     * the camera is released and set to null, and the method returns before parameters are
     * touched. Errors from setParameters and startPreview are swallowed.
     */
    private void setViewFinder( int w, int h,  boolean start ){
        Log.d( "heatrun_FrontCamera_QE","setViewFinder(w,h,start) " + w + h + start + " called!" );
        if( mSurfaceHolder != null ) {
            try{
                mCamera.setPreviewDisplay( mSurfaceHolder );
            }catch ( IOException e )
            {
                mCamera.release();
                mCamera = null;
                return ;
            }
            mParameters.setPreviewSize( w,h );
            try{
                mCamera.setParameters( mParameters );
            } catch (IllegalArgumentException e ){
            }
            Log.d( "heatrun_FrontCamera_QE","calling mCamera.startPreview()" );
            try{
                mCamera.startPreview();
            }catch ( Throwable ex ){
            }
        }
    }

    /**
     * The title is the current time in yyyy-MM-dd kk.mm.ss form, where kk is the hour from 1 to
     * 24. It serves as both display name and file name, with no extension added. The JPEG bytes go
     * to ImageManager only when the media-store insert returned a URI. Any exception is logged and
     * swallowed, so the caller still restarts the preview.
     */
    private void storeImage( byte[] data ){
        try{
            long dateTaken      = System.currentTimeMillis();
            String title        = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
            mLastContentUri     = addImage( this, mContentResolver,
                                            title,
                                            "",
                                            dateTaken,
                                            null,
                                            0,
                                            CAMERA_IMAGE_BUCKET_NAME,
                                            title );

            if( mLastContentUri != null ){
                ImageManager.IAddImage_cancelable cancelable = ImageManager.instance().storeImage( mLastContentUri,
                                                                                                   this,mContentResolver,
                                                                                                   0, null, data );
                cancelable.get();
            }
        }catch( Exception ex ){
            Log.e( "heatrun_FrontCamera_QE","Exception while compressing image...",ex );
        }
    }

  // Inserts an image record into the media store and returns its content URI.
  public Uri addImage(Context ctx,
                      ContentResolver cr,
                      String imageName,
                      String description,
                      long dateTaken,
                      Location location,
                      int orientation,
                      String filePath,
                      String fileName) {
      // Seven capacity slots cover the columns always set: title, display name, description, date
      // taken, MIME type and orientation.
      ContentValues values = new ContentValues(7);
      values.put(Images.Media.TITLE, imageName);
      values.put(Images.Media.DISPLAY_NAME, imageName);
      values.put(Images.Media.DESCRIPTION, description);
      values.put(Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
      values.put(Images.Media.MIME_TYPE, "image/jpeg");
      values.put(Images.ImageColumns.ORIENTATION, Integer.valueOf(orientation));

      // cameraPath and bucketName only feed the log line below.
      String cameraPath = new File(filePath).toString().toLowerCase();
      String bucketName = new File(filePath).getName();
      Log.d( "heatrun_FrontCamera_QE","addImage id is " + cameraPath.hashCode() + "; name " + bucketName + "; path is " + cameraPath );

      if (location != null) {
          Log.d( "heatrun_FrontCamera_QE","lat long " + location.getLatitude() + " / " + location.getLongitude() );
          values.put(Images.ImageColumns.LATITUDE, Double.valueOf(location.getLatitude()));
          values.put(Images.ImageColumns.LONGITUDE, Double.valueOf(location.getLongitude()));
      }

      // _data is set only when both path parts are non-null; here it is the bucket directory plus
      // the title.
      if (filePath != null && fileName != null) {
          String data = filePath + "/" + fileName;
          values.put("_data", data);
      }

      // Returns the inserted row's URI, or null when the insert or the follow-up query returns
      // null. The query reads the row back and the cursor is always closed.
      Uri uri = cr.insert( sStorageURI,values );
      if( uri == null ){
          uri = null;
      }else{
          Cursor cursor = cr.query(uri, new String[] {
              Images.Media._ID, Images.Media.DISPLAY_NAME, Images.Media.DATA
          }, null, null, null);
          if( cursor == null ){
              uri = null;
          }else{
              if( cursor.moveToFirst() ){
                  String path = cursor.getString(2);
                  if( path != null ) {
                      int slash = path.lastIndexOf("/");
                      if( slash >= 0 ){
                          String name = path.substring( slash + 1 );
                      }
                  }
              }
              cursor.close();
          }
      }
      return uri;
  }

  // Calculates remaining photos.  This will only be called when the camera
  // first starts up, and after each photo is taken.
  public int calculatePicturesRemaining() {
      try{
          if( !ImageManager.hasStorage() ){
              return -1;
          }else{
              String        storageDirectory = Environment.getExternalStorageDirectory().toString();
              StatFs        stat             = new StatFs( storageDirectory );
              // Free space divided by 400,000 bytes per picture; 2,000,000,000 free bytes gives
              // 5000. The block count and block size are multiplied as floats, so large volumes do
              // not overflow int.
              float         remaining        = ((float)stat.getAvailableBlocks() * (float)stat.getBlockSize()) / 400000F;

              return (int)remaining;
          }
      }catch( Exception ex ){
      }
        return -2;
  }

  /**
   * Back cancels the run; the pending timer and the camera are cleaned up in onDestroy. Returning
   * true consumes every key.
   */
  public boolean onKeyDown( int keyCode,KeyEvent event ) {
      switch( keyCode ){
      case KeyEvent.KEYCODE_BACK:
          Uri uri = Uri.parse("content://CameraCntTest Cancel!!");
          Intent i = new Intent(null, uri);
          setResult(RESULT_CANCELED, i);
          finish();
      }
      return true;
  }
}
