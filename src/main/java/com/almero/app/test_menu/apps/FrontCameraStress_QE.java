/*
 * Runs a front camera stress test that takes a picture every 8 seconds and stores each JPEG in the
 * media store. onCreate opens the camera, applies the parameters and wires the start button and
 * preview surface. A click runs mHandlerRunnable once, and it then reposts itself, calling
 * takePicture and updating a counter each time. JpegPictureCallback saves the image when
 * mPictureRemaining says there is space, then restartPreview attaches the surface again, restarts
 * the preview and recomputes the space. surfaceDestroyed cancels the repeat and frees the camera;
 * surfaceCreated reopens it with the saved mParameters and resumes the repeat once the test has
 * been started.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.format.DateFormat;
import android.util.Log;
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

public class FrontCameraStress_QE extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	
	//----------------------------------------------------------------------------------------
	// Takes a front camera picture periodically every 8 seconds.
	//----------------------------------------------------------------------------------------

	static public  final String     CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";	
	/**
	 * Static and assigned in onCreate, so storeImage and addImage rely on onCreate having run
	 * first.
	 */
	static private ContentResolver  mContentResolver;
	static private Uri              sStorageURI              = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	private Camera                  mCamera;
	private Camera.Parameters       mParameters;
	SurfaceView                     mSurfaceView;
	SurfaceHolder                   mSurfaceHolder;
	private Button                  mSnapshotButton;
	private TextView                mTextView;	
	private ShutterCallback         mShutterCallback    = new ShutterCallback();
	private RawPictureCallback      mRawPictureCallback = new RawPictureCallback();		
	private JpegPictureCallback     mJpegPictureCallback= new JpegPictureCallback();
	private Uri                     mLastContentUri;	
	/**
	 * Counts how many more pictures fit: -1 when there is no storage, -2 when the stat fails; zero
	 * or less skips saving.
	 */
	private int                     mPictureRemaining;
	/**
	 * Boxed so toString can feed the counter label directly.
	 */
	private Integer                 mCount              = 0;

	private Handler mHandler = new Handler();
	private Runnable mHandlerRunnable = new Runnable() {
		public void run() {
			// The next run is posted before the picture is taken, so the 8000 ms cadence holds
			// even if a capture is slow or fails.
			mHandler.postDelayed(this, 8000);	//8000msec
			Log.d ("FrontCameraStress_QE", "run()");
			// takePicture stops the preview, which is why the JPEG callback restarts it.
			mCamera.takePicture (mShutterCallback, mRawPictureCallback, mJpegPictureCallback);			
			mCount++;
			mTextView.setText (mCount.toString());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//----------------------------------------------------------------------------------------	
		// Window flags and requested orientation
		//----------------------------------------------------------------------------------------
		Window myWindow = this.getWindow(); 
	    myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	    myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	    	    	    
	    //----------------------------------------------------------------------------------------	
		// Preview Layout		
	    //----------------------------------------------------------------------------------------	
		setContentView (R.layout.front_camera_stress_qe);			
		
		//----------------------------------------------------------------------------------------	
		// Camera Open
		//----------------------------------------------------------------------------------------	
		mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
		mCamera.setDisplayOrientation(90);	//portrait
		
		mParameters = mCamera.getParameters();

		// Quality 85 sets the JPEG compression level; the luma value is passed as a string key the
		// driver reads.
		mParameters.set("jpeg-quality"	,85);				
		mParameters.set("luma-adaptation" ,String.valueOf(4));			
		
		mParameters.set("orientation", "portrait"); 				
		// Rotation 90 tags the stored JPEG so it matches the portrait preview.
		mParameters.set("rotation", 90);
		mParameters.setPictureSize (640, 480);			
		mParameters.setPreviewSize (640, 480);		
		
		mCamera.setParameters(mParameters);	
		
		//-----------------------------------------------------------------------------
		mContentResolver = getContentResolver();

		mTextView = (TextView)findViewById (R.id.TextView01);
		// Button and surface are set up only inside this chain, so a missing text view leaves the
		// test with no way to start.
		if (mTextView != null)
		{
			mTextView.setText (Integer.toString (0));
			
			mSnapshotButton = (Button)findViewById(R.id.Button01);
			if (mSnapshotButton != null)
			{
				mSnapshotButton.setOnClickListener (this);
				mSnapshotButton.setText ("Start snapshot");
				mSurfaceView = (SurfaceView)findViewById(R.id.SurfaceView01);				
				
				if (mSurfaceView != null)
				{				
					ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
					lp.width  = 480;	//portrait
					lp.height = 640;	//portrait
					mSurfaceView.setLayoutParams(lp);
			
					mSurfaceHolder = mSurfaceView.getHolder();
					mSurfaceHolder.addCallback(this);
					mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
								
					// Computed once here so the first pictures can be saved before any
					// restartPreview runs.
					mPictureRemaining = calculatePicturesRemaining();				
				}
			}
		}						
	}	
		
	public void onStop ()
    {  
		Log.d ("FrontCameraStress_QE", "onStop()");
		super.onStop();		
    }		

	// snapshot
	//----------------------------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		Log.d ("FrontCameraStress_QE", "onClick()");
						
		// run is called directly, so the first picture is taken at once and the next one is queued
		// 8 seconds later.
		mHandlerRunnable.run();
		// Disabling the button blocks a second chain and also serves as the started flag that
		// surfaceCreated reads.
		mSnapshotButton.setClickable (false);
	}

	// This callback is called after any change to the surface's
	// format or size.
	//-----------------------------------------------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d ("FrontCameraStress_QE", "surfaceChanged()");
		// The camera_enabled value is set after the preview starts; a rejected parameter set is
		// ignored.
		mParameters.set("camera_enabled", String.valueOf(1));
		mCamera.startPreview();					
		try {			
			mCamera.setParameters(mParameters);
		} catch (IllegalArgumentException e) {
		}
		
	}	
	
	// This callback will called immediately after the surface is
	// first created.
	//-----------------------------------------------------------------------------	
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d ("FrontCameraStress_QE", "surfaceCreated()");
		// mCamera is null only after surfaceDestroyed released it, so this reopens with the
		// parameters saved from before.
		if (mCamera == null) {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			mCamera.setDisplayOrientation(90);	//portrait
			mCamera.setParameters(mParameters);
			// The repeat cut off in surfaceDestroyed goes on once the preview runs again.
			if (!mSnapshotButton.isClickable()) {
				// Uses a delay rather than run, so the first picture after returning waits the
				// full 8 seconds.
				mHandler.postDelayed(mHandlerRunnable, 8000);
			}
		}
		try {			
			mCamera.setPreviewDisplay(holder);			
		} catch (IOException exception) {
			mCamera.release();
			mCamera = null;
		}
	}
		
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d ("FrontCameraStress_QE", "surfaceDestroyed()");

		// Cancelling before release keeps the runnable from calling takePicture on a released or
		// null camera.
		mHandler.removeCallbacks (mHandlerRunnable);
		
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}	
		
	//-----------------------------------------------------------------------------	
	private final class ShutterCallback  implements Camera.ShutterCallback {
		public void onShutter() {
			Log.d ("FrontCameraStress_QE", "ShutterCallback.onShutter()");
		}
	}
	//-----------------------------------------------------------------------------	
    private final class RawPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {
			Log.d ("FrontCameraStress_QE", "RawPictureCallback.onPictureTaken()");
		}
	}
	//-----------------------------------------------------------------------------	
	private final class JpegPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			Log.d ("FrontCameraStress_QE", "JpegPictureCallback.onPictureTaken()");						
			// With no space, or a stat error giving -1 or -2, the picture is dropped but the
			// preview still restarts.
			if (mPictureRemaining > 0) {
				storeImage (jpegData);
			}
			
			restartPreview ();
		}
	}
	//-----------------------------------------------------------------------------
	private void restartPreview ()
	{		
		// Asking for layout and a redraw refreshes the view before the preview is attached again.
		mSurfaceView.requestLayout ();
		mSurfaceView.invalidate ();
				
		// 640x480 matches the size set in onCreate, so the preview keeps its shape after each
		// picture.
		setViewFinder (640, 480, true);
		
		mPictureRemaining = calculatePicturesRemaining ();		
	}
		
	//-----------------------------------------------------------------------------
	private void setViewFinder (int w, int h, boolean startPreview)
	{		
		// Values are joined without separators, so 640, 480 and true log as 640480true.
		Log.d ("FrontCameraStress_QE", "setViewFinder(w,h,start) " + w + h + startPreview + " called!");
				
		if (mSurfaceHolder != null) 
		{
			try {
				// On failure the camera is released and the method returns before touching
				// parameters.
				mCamera.setPreviewDisplay (mSurfaceHolder);
			} catch (IOException exception) {
				mCamera.release();
				mCamera = null;
				return;
			}

			// Writing the size into mParameters also carries it to any later reopen in
			// surfaceCreated.
			mParameters.setPreviewSize (w, h);

			try {
				mCamera.setParameters (mParameters);
			} catch (IllegalArgumentException e) {
			}
								
			Log.d ("FrontCameraStress_QE", "calling mCamera.startPreview()");

			// Any start failure is swallowed, so the repeat keeps firing even if the preview does
			// not come back.
			try {
				mCamera.startPreview ();
			} catch (Throwable ex) {
			}
		}
	}
			
	//-----------------------------------------------------------------------------
    private void storeImage (byte[] data)
    {
    	try {    		
    		long dateTaken 					= System.currentTimeMillis();
    		// The timestamp text serves as both title and file name, with no extension added.
    		String title 					= DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
    		String filename 				= title;
    		// No location and orientation 0 are passed, so addImage writes neither latitude nor
    		// longitude.
    		mLastContentUri 				= addImage(this, mContentResolver, title, "", dateTaken, null, 0, CAMERA_IMAGE_BUCKET_NAME, filename);
    		    		
    		if (mLastContentUri != null)
    		{
    			// The new row's URI and the JPEG bytes go to ImageManager, and get is then called
    			// on the returned object.
    			ImageManager.IAddImage_cancelable mAddImageCancelable = ImageManager.instance().storeImage(mLastContentUri, this, mContentResolver, 0, null, data );
    			mAddImageCancelable.get();
    		} 
    	} catch (Exception ex) {
    		// Any failure is only logged, so one bad save does not stop the repeating capture.
    		Log.e("FrontCameraStress_QE", "Exception while compressing image...", ex);
    	}    		
    }
	//-----------------------------------------------------------------------------
    public Uri addImage(Context ctx, ContentResolver cr, String imageName, String description, long dateTaken, Location location, int orientation, String mDirectory, String mFilename)
    {    	     
        // Seven is the starting capacity; optional fields beyond it grow the map.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, imageName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        File parent 	= new File(mDirectory);
    	// The lowercased path and folder name only feed the log line below.
    	String id_path 	= parent.toString().toLowerCase();
    	String title 	= parent.getName();        
        Uri uri 		= null;
        String path 	= null;
        
        Log.d ("FrontCameraStress_QE", "addImage id is " +id_path.hashCode()+"; name "+title+"; path is "+id_path);
        
        if (location != null) {
        	Log.d ("FrontCameraStress_QE", "lat long " + location.getLatitude() + " / " + location.getLongitude());
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }

        if (mDirectory != null && mFilename != null)
        {
        	// For example, bucket /sdcard/DCIM/Camera and a timestamp title give
        	// /sdcard/DCIM/Camera/ followed by that title.
        	String filepath = mDirectory + "/" +mFilename; 
        	values.put(MediaStore.Images.Media.DATA, filepath);
        }
       
	    uri = cr.insert(sStorageURI, values);
	    // A null insert means the row was not created, so there is nothing to store into.
	    if (uri == null) {
	    	return null;
	    }
	    
	    // The row is read back by its new URI; a null cursor returns null even though the insert
	    // succeeded.
	    Cursor cursor = cr.query(uri, new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA }, null, null, null);
	    if (cursor == null) return null;	    	    
	    
	    if( cursor.moveToFirst() ) {
	    	path = cursor.getString(2);
	        if (path != null) {        		
 		   		int index = path.lastIndexOf("/");
 		   		if (index >= 0)
 		   		{
 		   			path = path.substring(index + 1);
 		   		}
	        }
	    }
	 
	    // The cursor is closed before return; only the insert URI is returned.
	    cursor.close();	    	    	    	    
	    return uri;
    }    
	//-----------------------------------------------------------------------------    
    public int calculatePicturesRemaining () {
		// Returns -1 without storage and -2 when stat fails, both below the save threshold of 1.
		try {			
			// get the filesystem root and then get the stats for it.
			if (ImageManager.hasStorage() == false)			
				return -1;
			else
			{
				String sdcard_dir = Environment.getExternalStorageDirectory().toString();				
				// Free bytes are available blocks times block size, multiplied as floats so large
				// cards do not overflow int.
				StatFs stat = new StatFs(sdcard_dir);
				
				// this is the number of bytes available on the filesystem
				float remaining =  (float)stat.getAvailableBlocks() * (float)stat.getBlockSize();

				// calculate how many jpg images can fit in that space
				int images = (int)(remaining / (float)400000);

				// For example, 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, and
				// dividing by 400,000 bytes per JPEG gives 10240 images.
				return images;				
			}
		}
		catch (Exception ex) {
			// if we can't stat the filesystem then we don't know how many
			// images are left at this resolution so return -2
			return -2;
		}
    }			
}
