/*
 * Runs a full-screen portrait preview from camera 1 at a fixed 640x480 and 7 fps, and saves each
 * capture as a JPEG in the external camera folder, registered with the media store. onCreate
 * configures the camera once into mParameters. The surface callbacks attach and start the preview,
 * release the camera when the surface goes away, and reopen it with the same parameters when the
 * surface comes back. A tap anywhere, or the button, calls takePicture, and mCamState blocks
 * further captures until the JPEG callback has stored the image and restartPreview has started the
 * preview again.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.almero.app.test_menu.R;
import com.almero.app.test_menu.apps.camera.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrontCameraVT_QE extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private android.hardware.Camera mCamera;
    private Camera.Parameters mParameters;
    private Button mSnapshotButton;

    // for snapshot.
    private static Uri sStorageURI   = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static, but reassigned from getContentResolver() in every onCreate; storeImage hands it to
     * addImage for the media store insert.
     */
    private static ContentResolver mContentResolver;
    private Uri mLastContentUri;
    /**
     * Estimate from calculatePicturesRemaining, set at startup and after each capture; -1 means no
     * storage, -2 means the file system could not be read, and any value of zero or less stops
     * JpegPictureCallback from saving.
     */
    private int mPictureRemaining;
    /**
     * These three callback instances are reused for every takePicture call; only the JPEG one does
     * more than log.
     */
    private ShutterCallback mShutterCallback    = new ShutterCallback();
    private RawPictureCallback mRawPictureCallback   = new RawPictureCallback();
    private JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback();

    /**
     * Built once when the class loads, from the external storage root; storeImage lowercases it
     * before appending the file name, while addImage receives this form as its path argument.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    private Integer mCount = 0;
    private Handler mHandler = new Handler();

    //when snapshot button pressed many times (1:stop, 0:start)
    private int mCamState = 0;

    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window myWindow = this.getWindow();
        myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	 
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.front_camera_vt_qe);	 
        
        // open secondary camera
        mCamera = android.hardware.Camera.open(1);
        // Rotates the preview 90 degrees to match the window, which is locked to portrait.
        mCamera.setDisplayOrientation(90);
        
	     mParameters = mCamera.getParameters();

	     // Parameters set by string key go to the camera driver unchanged when setParameters is
	     // called below.
	     mParameters.set("jpeg-quality", 95);

	     mParameters.set( "almero-vt", "true");
	     mParameters.set("luma-adaptation", String.valueOf(4));
	     mParameters.set("orientation","portrait");
	     mParameters.set("rotation", 90);
	     
	     mParameters.setPictureSize(640, 480);
	     mParameters.setPreviewSize(640, 480);
	     mParameters.setPreviewFrameRate(7);
	     // The range is in frames per second times 1000, so 7000 to 7000 pins the preview at
	     // exactly 7 fps, matching the frame rate set just above.
	     mParameters.setPreviewFpsRange(7000, 7000);
	     mParameters.set("zsl", "on");
	     
	     mCamera.setParameters(mParameters);
	     
        mContentResolver = this.getContentResolver();
        mSnapshotButton  = (Button) findViewById( R.id.Button01 );
        if( mSnapshotButton != null )
        {
            mSnapshotButton.setOnClickListener( this );
            mSnapshotButton.setText("Snapshot");
            
            mSurfaceView = (SurfaceView) findViewById( R.id.SurfaceView01 );
            if( mSurfaceView != null )
            {
                // Width and height are swapped relative to the 640x480 preview because the
                // 90-degree display rotation shows a 640-wide, 480-tall frame as 480 wide and 640
                // tall.
                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                lp.width = 480;
                lp.height = 640;
                mSurfaceView.setLayoutParams( lp );
                
                mSurfaceHolder = mSurfaceView.getHolder();
                mSurfaceHolder.addCallback(this);
                // Push buffers is the surface type older platform versions need for a camera
                // preview; newer versions set it on their own.
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

                mPictureRemaining = calculatePicturesRemaining();
                mCamState = 0;
            }
        }
    }


    public void onStop() {
        Log.d("FrontCameraVT_QE","onStop()");
        super.onStop();
    }

    public void onClick(View v)
    {
        Log.d("FrontCameraVT_QE","onClick()");

        // mCamState 1 means a capture is in progress; further presses are ignored until
        // setViewFinder or surfaceChanged sets it back to 0.
        if (mCamState == 0) {
            // Take picture
            mCamera.takePicture(mShutterCallback, mRawPictureCallback,mJpegPictureCallback);
            mCamState = 1;
        }
    }

    /**
     * Every ACTION_UP anywhere on screen starts a capture and is consumed here instead of being
     * passed to super, so child views, the button included, never see the release; all other
     * actions are dispatched normally.
     */
    public boolean dispatchTouchEvent (MotionEvent  event)
    {
        boolean ret = true;
        int action = event.getAction();

        switch (action) {
        case MotionEvent.ACTION_UP:
            try {
                Log.d("FrontCameraVT_QE", "dispatchTouchEvent()");
                if (mCamState == 0) {
                    // Take picture
                    mCamera.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);
                    mCamState = 1;
                }
            }
            catch(Exception e){
                // If takePicture throws, mCamState stays 0 so the next tap tries again, and
                // returning false reports the event as unhandled.
                e.printStackTrace();
                ret = false;
            }
            break;
        default:
            ret = super.dispatchTouchEvent(event);
            break;
        }
        return ret;
    }



    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height)
    {
        Log.d("FrontCameraVT_QE","surfaceChanged()");

        // Set the camera enable during surfaceChanged() code.
        mParameters.set( "camera_enabled", String.valueOf( 1 ) );

      mCamera.startPreview();
      // Any surface change restarts the preview and re-enables captures.
      mCamState = 0;

        // A rejected parameter set is ignored and the preview keeps running with the previous
        // settings.
        try {
            mParameters.setPreviewFpsRange(7000, 7000);
            mCamera.setParameters(mParameters);
        }
        catch (IllegalArgumentException e) {
            //it can throw an exception if value is out of range
        }

    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.d("FrontCameraVT_QE","surfaceCreated()");

        // surfaceDestroyed releases the camera, so when the surface is created again camera 1 is
        // reopened and the parameters built in onCreate are applied again.
        if (mCamera == null) {
            mCamera = android.hardware.Camera.open(1);
            mCamera.setDisplayOrientation(90);
            mCamera.setParameters(mParameters);
        }

        try {
                mCamera.setPreviewDisplay(holder);
            }
        catch( IOException ex )
            {
                // If the preview cannot be attached, the camera is released and the field is
                // cleared.
                mCamera.release();
                mCamera = null;
            }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.d("FrontCameraVT_QE","surfaceDestroyed()");
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }


    /**
     * Called from the JPEG callback, because the preview stops once a picture is taken; it starts
     * the preview again at 640x480 and refreshes the estimate so the next capture is checked
     * against current free space.
     */
    private void restartPreview()
    {
        int w = 640;
        int h = 480;

            mSurfaceView.requestLayout();      
            mSurfaceView.invalidate();        
            
        setViewFinder( w, h, true );
        mPictureRemaining = calculatePicturesRemaining();
    }

    private void setViewFinder( int w, int h, boolean start )
    {
        // The three values are joined with no separators, so 640, 480, true logs as 640480true.
        Log.d("FrontCameraVT_QE","setViewFinder(w,h,start) " + w + h + start + " called!");
        if( mSurfaceHolder != null )
        {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
            }
            catch(IOException ex) {
                mCamera.release();
                mCamera = null;
                return;
            }
            
            // Preview size and frame rate are set again before starting, and a rejected set is
            // ignored.
            mParameters.setPreviewFpsRange(7000, 7000);
            mParameters.setPreviewSize(w,h);
            try {
                mCamera.setParameters(mParameters);
            }
            catch (IllegalArgumentException e) {}

            Log.d("FrontCameraVT_QE","calling mCamera.startPreview()");
            // Any failure from startPreview is swallowed, and mCamState is reset to 0 either way,
            // so a tap after a failed restart still calls takePicture.
            try {
                mCamera.startPreview();
            }
            catch( Throwable ex ){}
            mCamState = 0;
        }
    }

    private final class ShutterCallback implements android.hardware.Camera.ShutterCallback
    {
        public ShutterCallback()
        {
        }

        /**
         * Only logs the moment the shutter fires; the raw callback below likewise only logs.
         */
        public void onShutter()
        {
            Log.d("FrontCameraVT_QE","ShutterCallback.onShutter()");
        }
    }
    
    private final class RawPictureCallback implements Camera.PictureCallback {
        public RawPictureCallback() {
        }

        public void onPictureTaken(byte [] rawData, android.hardware.Camera camera)
        {
            Log.d("FrontCameraVT_QE","RawPictureCallback.onPictureTaken()");
        }
    }
    
    private final class JpegPictureCallback implements Camera.PictureCallback
    {
        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera)
        {
            Log.d("FrontCameraVT_QE","JpegPictureCallback.onPictureTaken()");

            // Storage is skipped when the estimate is 0, -1 or -2, but the preview is restarted
            // either way, which also clears mCamState.
            if( mPictureRemaining > 0 ) {
                storeImage(jpegData);
            }
            restartPreview();
        }
    }

    /**
     * Writes the whole array to the path, replacing any existing file; a write failure is only
     * logged, so storeImage still goes on to register the path in the media store.
     */
    public static void writeFile(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
        } catch (Exception e) {
            Log.e("FrontCameraVT_QE", "Failed to write data", e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
    }

    
    private void storeImage(byte[] data) {
    try {
        long dateTaken = System.currentTimeMillis();
        // kk is the 1 to 24 hour field with seconds as the finest unit, so two captures within the
        // same second get the same title and path, and the later one replaces the earlier file.
        String title = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
        File mfile = null;
        mfile = new File(CAMERA_IMAGE_BUCKET_NAME);
        String Name =mfile.toString();
        // Only the directory part is lowercased, before the title is added, so a bucket ending in
        // /DCIM/Camera becomes /dcim/camera while the title keeps its case.
        Name = Name.toLowerCase();
        Name += ("/" + title + ".jpg");
        writeFile(Name, data);
        // The location is null and the orientation 0, so the row carries no coordinates or
        // rotation; the returned content URI is kept in mLastContentUri.
        mLastContentUri = addImage(this, mContentResolver, title, data.length, "", dateTaken, null, 0, CAMERA_IMAGE_BUCKET_NAME,Name);
        } catch (Exception ex) {
            	Log.e("FrontCameraVT_QE", "Exception while compressing image...", ex);
        }
    }
    
    /**
     * Inserts one row into the external images table, with the file path as its data column and
     * the byte count as its size, then announces the new picture with two broadcasts; when the
     * insert returns null, no broadcast is sent and null is returned.
     */
    public Uri addImage( Context ctx, ContentResolver cr, String name, int file_len, String description,
            long dateTaken, Location location, int degree, String path,String Name ) {
        Uri     result = null;
        final String   mimeType = "image/jpeg";
        Uri     uri = sStorageURI;
        
        // 9 is only an initial capacity; the map grows if latitude and longitude are added.
        ContentValues values = new ContentValues( 9 );
        values.put( MediaStore.Images.Media.TITLE, name );
        values.put( MediaStore.Images.Media.DISPLAY_NAME, name + ".jpg" );
        values.put( MediaStore.Images.Media.DESCRIPTION, description );
        values.put( MediaStore.Images.Media.DATE_TAKEN, dateTaken );
        values.put( MediaStore.Images.Media.MIME_TYPE, mimeType );
        values.put( MediaStore.Images.ImageColumns.ORIENTATION, degree );
        values.put(MediaStore.Images.Media.DATA, Name);
        values.put(MediaStore.Images.ImageColumns.SIZE, file_len);

         Log.e("FrontCameraVT_QE", "; name " + name + "; path is " + Name + "; length " + file_len);

        if( location != null )
        {
            Log.d("FrontCameraVT_QE", "lat long " + location.getLatitude() + " / " + location.getLongitude());
            values.put( MediaStore.Images.Media.LATITUDE, location.getLatitude() );
            values.put( MediaStore.Images.Media.LONGITUDE, location.getLongitude() );
        }
                
        result = cr.insert( uri, values );
        if( result != null ) 
        {
            // Both the platform's new-picture action and a camera action given as a literal string
            // are sent with the new row's URI.
            ctx.sendBroadcast(new Intent( android.hardware.Camera.ACTION_NEW_PICTURE, result ));
            ctx.sendBroadcast(new Intent( "com.android.camera.NEW_PICTURE", result ));
        }

        return result;
    }
    
    /**
     * Divides the free bytes on external storage by 400000: for example, 100000 free blocks of
     * 4096 bytes give 409600000 / 400000 = 1024. The multiply is done in float so that large
     * volumes, such as 1000000 blocks of 4096 bytes, do not overflow int.
     */
    public int calculatePicturesRemaining() {
        int mPicturesRemaining;
        try {
            if (!ImageManager.hasStorage()) {
                Log.d("FrontCameraVT_QE","onCreate(59)");
                // -1 signals that external storage is not available.
                mPicturesRemaining = -1;
            } else {
                Log.d("FrontCameraVT_QE","onCreate(60)");
                String storageDirectory =  Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(storageDirectory);
                float remaining = ((float)stat.getAvailableBlocks()
                                  * (float)stat.getBlockSize()) / 400000F;
                mPicturesRemaining = (int)remaining;
            }
        } catch (Exception ex) {
            // if we can't stat the filesystem then we don't know how many
            // pictures are remaining.  it might be zero but just leave it
            // blank since we really don't know.
            Log.d("FrontCameraVT_QE","onCreate(61)");
            mPicturesRemaining = -2;
        }
        return mPicturesRemaining;
    }

}
