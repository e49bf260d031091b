/*
 * Runs a single rear-camera check. onCreate opens and configures the camera and hooks the
 * SurfaceView so that surfaceCreated attaches the preview display and surfaceChanged starts the
 * preview, then starts a one-second tick. At tick 4 a picture is taken; JpegPictureCallback stores
 * it through addImage and ImageManager when calculatePicturesRemaining reports room, and
 * restartPreview brings the viewfinder back. At tick 8 the camera is released and the activity
 * finishes with RESULT_OK, while Back finishes early with RESULT_CANCELED. mCamera is shared by
 * the ticks, the surface callbacks and onDestroy, and is set to null once released so later paths
 * skip it.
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
import android.hardware.Camera.PictureCallback;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.app.test_menu.apps.camera.ImageManager;

import java.io.File;
import java.io.IOException;

public class heatrun_RearCamera_QE extends Activity implements SurfaceHolder.Callback  {
	
	private Button mSnapshotButton;
	private TextView mTextView;
    private int mPictureRemaining;
    private ShutterCallback mShutterCallback = new ShutterCallback();
    private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
    private JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback(); 

    private Camera mCamera;
    private Camera.Parameters mParameters;
    SurfaceHolder mSurfaceHolder;
    SurfaceView mSurfaceView;
    /**
     * Tick counter read by mHandlerRunnable; it is 0 on the first run, which happens synchronously
     * inside onCreate.
     */
    private Integer mCount = 0;
    private Handler mHandler = new Handler();

    private static  Uri sStorageURI = Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static, assigned in onCreate and passed by storeImage to both addImage and ImageManager.
     */
    private static ContentResolver mContentResolver;
   public static final String CAMERA_IMAGE_BUCKET_NAME =
       Environment.getExternalStorageDirectory().toString()
       + "/DCIM/Camera";

    /**
     * Row Uri from addImage; null when the insert or its read-back fails, in which case storeImage
     * writes no image data.
     */
    private Uri mLastContentUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Log:","Start CameraCntTest");
		Window myWindow = getWindow();// 전체화면(필요없을때 삭제)
		myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//타이틀제거.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//세로고정
		setContentView(R.layout.heatrun_rear_camera_qe);
		
		
		// The camera stays open from here until tick 8, which calls stopPreview and release,
		// or until onDestroy.
		mCamera = Camera.open();
		// The 90 degree display rotation is why the SurfaceView below is sized 480 wide by 800
		// high while preview and picture sizes are 800 by 480.
		mCamera.setDisplayOrientation(90);

		mParameters = mCamera.getParameters();
		// The same Parameters object is kept in mParameters and changed again by surfaceChanged
		// and setViewFinder before being re-applied.
		mParameters.set("jpeg-quality", 85);
		mParameters.set("luma-adaptation", String.valueOf(4));
		mParameters.set("orientation", "portrait");
		mParameters.set("rotation", 90);
		mParameters.setPictureSize(800,480);
		mParameters.setPreviewSize(800,480);
		mCamera.setParameters(mParameters);
		
		mContentResolver = getContentResolver();

		mTextView = (TextView)findViewById(R.id.TextView01);
		// Each missing view returns early, before the surface callback is added and before the
		// ticks start, so the camera then stays open until onDestroy.
		if(mTextView != null) {
			mTextView.setText(Integer.toString(0));
			mTextView.setVisibility(View.INVISIBLE);
		} else {
			return;
		}
		
		mSnapshotButton = (Button)findViewById(R.id.Button01);
		if(mSnapshotButton != null) {
			mSnapshotButton.setText("Start snapshot");
			mSnapshotButton.setVisibility(View.INVISIBLE);
		} else {
			return;
		}
		
		mSurfaceView = (SurfaceView)findViewById(R.id.SurfaceView01);
		if( mSurfaceView != null ) {
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			lp.width = 480;
			lp.height = 800;
			mSurfaceView.setLayoutParams(lp);
		} else {
			return;
		}
		
		Log.d("Log:","Start CameraCntTest1");
		
		mSurfaceHolder = mSurfaceView.getHolder();
		
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// Computed here and again after each picture; JpegPictureCallback stores only while it is
		// positive.
		mPictureRemaining = calculatePicturesRemaining();

		Log.d("Log:","Start CameraCntTest2");
        
		// Calling run directly makes tick 0 happen now; each run posts the next one a second
		// later, so tick 4 comes about 4 s and tick 8 about 8 s after start.
		mHandlerRunnable.run();
		
	}
	
	// Ticks once a second: takes a picture at 4, releases the camera and finishes at 8.
	private Runnable mHandlerRunnable = new Runnable() {
		
		public void run() {
			// Posting first keeps the one-second cadence; case 8 removes this just-posted run so
			// no further tick follows.
			mHandler.postDelayed(this, 1000);
			
			Log.d("heatrun_RearCamera_QE","run() mCount="+mCount);
			
			switch(mCount) {
			case 4:
				if (mCamera != null) {
					// The picture arrives later through the three callbacks; the null check skips
					// this if surfaceCreated already released the camera.
					mCamera.takePicture(mShutterCallback,mRawPictureCallback,mJpegPictureCallback);
				}
				break;
			case 8 :
				mHandler.removeCallbacks(mHandlerRunnable);
				
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
				}
				// Nulling here keeps onDestroy from releasing the camera a second time.
				mCamera = null;

				Uri uri = Uri.parse( "content://CameraCntTest!!" );
                Intent i = new Intent(null,uri);
                setResult(RESULT_OK, i);
				finish();
				break;
			}
			
			mCount++;	
			
			mTextView.setText(Integer.toString(mCount));
		}
	};
	
	
	  public void onStop() {
    	Log.d("heatrun_RearCamera_QE","onStop()");
    	super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending ticks keeps a tick from using the camera after destruction; release
        // happens only if tick 8 has not already done it.
        mHandler.removeCallbacks(mHandlerRunnable);
        if (mCamera != null) {
            mCamera.release();
        }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Log.d("heatrun_RearCamera_QE","surfaceChanged()");
    	if (mCamera == null) {
    		return;
    	}
    	// Set before startPreview but applied only after it; an IllegalArgumentException from
    	// setParameters is ignored and the preview keeps running.
    	mParameters.set("camera_enabled", String.valueOf(0x01));
   		mCamera.startPreview();
    	try {
   	        mCamera.setParameters(mParameters);
    	} catch(IllegalArgumentException e) {
    		
    	}
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	Log.d("heatrun_RearCamera_QE","surfaceCreated()");
    	try {
    	    mCamera.setPreviewDisplay(holder);
    	} catch (IOException ex) {
    	    // On failure the camera is released and nulled, which turns tick 4, surfaceChanged and
    	    // onDestroy into no-ops for it.
    	    mCamera.release();
    	    mCamera = null;
    	}

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.d("heatrun_RearCamera_QE","surfaceDestroyed()");
    }
	
    private final class ShutterCallback  implements Camera.ShutterCallback {
        public void onShutter() {
            Log.d("heatrun_RearCamera_QE","ShutterCallback.onShutter()");

        }
    }
    
    private final class RawPictureCallback implements PictureCallback {
    		@Override
    		public void onPictureTaken(byte [] rawData, Camera camera){
    			Log.d("heatrun_RearCamera_QE","RawPictureCallback.onPictureTaken()");
		    }
    }    

    private final class JpegPictureCallback implements PictureCallback {
        public void onPictureTaken(byte [] jpegData, Camera camera){
        	Log.d("heatrun_RearCamera_QE","JpegPictureCallback.onPictureTaken()");

            // A value of -1 (no storage), -2 (query failed) or 0 skips storing; the preview is
            // restarted in every case.
            if (mPictureRemaining > 0) {
                storeImage(jpegData); 
            }

            // The camera preview stops once takePicture delivers its picture, so it must be
            // restarted for the viewfinder to show again.
            restartPreview();
        }
    }
    
    private void restartPreview() {
        Log.d("heatrun_RearCamera_QE","heatrun_CameraCntTest.restartPreview()");
        mSurfaceView.requestLayout();
        mSurfaceView.invalidate();
        // Switch back to viewfinder 
        setViewFinder(800, 480, true);

        // Recalculate pictures remaining 
        mPictureRemaining = calculatePicturesRemaining();
    }
    
    private void setViewFinder(int w, int h, boolean start) {
    	Log.d("heatrun_RearCamera_QE","setViewFinder(w,h,start) " + w + h + start + " called!");
        if (mSurfaceHolder != null) {
            try {
                // On IOException the camera is released and nulled and the method returns before
                // the preview size is set or the preview started.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                mCamera.release();
                mCamera = null;
                return;
            }
            mParameters.setPreviewSize(w, h);
            try {
                mCamera.setParameters(mParameters);
            } catch (IllegalArgumentException ex) {
            }
            Log.d("heatrun_RearCamera_QE","calling mCamera.startPreview()");

            try {
                mCamera.startPreview();
          
            } catch (Throwable e) {
                
            }
        }
    }
    
    private void storeImage(byte[] data) {
		try {
	        ImageManager.IAddImage_cancelable mAddImageCancelable = null;
	        long dateTaken = System.currentTimeMillis();
	        // The same title is used as TITLE, DISPLAY_NAME and file name; kk gives the hour of
	        // day from 01 to 24.
	        String title = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
		    mLastContentUri = addImage(this, mContentResolver,
		                title,
		                "",
		                dateTaken,
		                null, 0, CAMERA_IMAGE_BUCKET_NAME, title);

		    // Image bytes are written only when the MediaStore row exists; any exception,
		    // including one from ImageManager, is logged and the picture is not kept.
		    if (mLastContentUri != null) {
		        // Store the image
    	         mAddImageCancelable = ImageManager.instance()
    		         .storeImage(mLastContentUri,
    			     this,
    			     mContentResolver,
    			     0,
    			     null,
    			     data);
    	         mAddImageCancelable.get();	        	
		    }

		} catch (Exception ex) {
		    Log.e("heatrun_RearCamera_QE", "Exception while compressing image...", ex);
		}
	}

	public  Uri addImage(Context ctx, ContentResolver cr, String title,
            String description, long dateTaken,
            Location location, int orientation, String directory, String filename) {

		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DISPLAY_NAME, title);
		values.put(Images.Media.DESCRIPTION, description);
		values.put(Images.Media.DATE_TAKEN, Long.valueOf(dateTaken));
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.Media.ORIENTATION, Integer.valueOf(orientation));
		File f = new File(directory);
		String dirPath = f.toString().toLowerCase();
		String dirName = f.getName();
		Log.d("heatrun_RearCamera_QE", "addImage id is " + dirPath.hashCode() + "; name " + dirName + "; path is " + dirPath);
		if (location != null) {
			Log.d("heatrun_RearCamera_QE", "lat long " + location.getLatitude() + " / " + location.getLongitude());
		    values.put(Images.Media.LATITUDE, Double.valueOf(location.getLatitude()));
		    values.put(Images.Media.LONGITUDE, Double.valueOf(location.getLongitude()));
		}
		// DATA becomes CAMERA_IMAGE_BUCKET_NAME + "/" + title here; if either part is null, no
		// path is stored.
		if (directory != null && filename != null) {
		    String filePath = directory + "/" + filename;
		    values.put(Images.Media.DATA, filePath);
		}
		Uri result = null;
		
		Uri uri = null;
		// A null from insert gives a null result without any query.
		uri = cr.insert(sStorageURI, values);
		if (uri == null) {
			result = null;
		} else {
			// Read back the added record
			Cursor cursor = cr.query(uri, new String[]{
			    ImageColumns._ID, ImageColumns.DISPLAY_NAME,
			    ImageColumns.DATA}, null, null, null);
			// The row Uri is returned whenever the read-back query yields a cursor, even one with
			// no rows; a null cursor gives null.
			result = uri;
			if (cursor == null) {
				result = null;
			} else {
				if (cursor.moveToFirst()) {
				    String newFileName;
				    String data = null;
				    data = cursor.getString(2);
				    if (data != null) {
				        int slash = data.lastIndexOf("/");
				        if (slash >= 0) {
				            newFileName = data.substring(slash + 1);
				        }
				    }
				}
				cursor.close();
			}
		}		
	
		return result;
	}

    public int calculatePicturesRemaining() {
    	int value = 0;
        try {
        	
        	// Returns -1 without storage, -2 if StatFs or anything in the block throws, otherwise
        	// free bytes divided by 400000.
        	if (!ImageManager.hasStorage()){
                // no storage
                value = -1;
            } else {
                String storageDirectory = Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(storageDirectory);
                // Multiplying as floats keeps blocks times block size from overflowing int; for
                // example, 100000 free blocks of 4096 bytes give 409600000 / 400000 = 1024.
                float remaining = ((float)stat.getAvailableBlocks()
                        * (float)stat.getBlockSize()) / 400000F;
                // The cast truncates, so less than 400000 free bytes gives 0 and storing is
                // skipped.
                value = (int) remaining;
            }
        } catch (Exception ex) {
        	// storage could not be queried
        	value = -2;
        }
        return value;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes every key; only Back finishes, with RESULT_CANCELED, leaving
    	// camera release to onDestroy.
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    	    Uri uri = Uri.parse( "content://CameraCntTest Cancel!!" );
            Intent i = new Intent(null,uri);
            setResult(RESULT_CANCELED, i);
            finish();
			break;
         
    	}
        return true;
    }

}
