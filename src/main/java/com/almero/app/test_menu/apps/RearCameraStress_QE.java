/*
 * Runs a camera capture stress loop. After the button is pressed, a picture is taken every 8000
 * ms, each JPEG is written into the external image store, and a counter on screen shows how many
 * shots were started. onCreate opens and configures the camera once and keeps the parameters in
 * mParameters, which later reopenings reuse. Each shot goes through takePicture to the shutter,
 * raw and JPEG callbacks, and the JPEG callback stores the image when calculatePicturesRemaining
 * reported room, then restarts the preview. Surface loss stops the loop and releases the camera,
 * and surface creation reopens it and resumes the loop if it was running.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import com.almero.app.test_menu.apps.camera.ImageManager.IAddImage_cancelable;

import java.io.File;
import java.io.IOException;

public class RearCameraStress_QE extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	private Camera mCamera;
	private Camera.Parameters mParameters;

	SurfaceHolder mSurfaceHolder;
	SurfaceView mSurfaceView;
	private TextView mTextView;
	private Button mSnapshotButton;

	static final String TAG = "RearCameraStress_QE";

	/**
	 * URI of the newest media row created by storeImage, or null when the last insert failed.
	 */
	private Uri mLastContentUri;

	/**
	 * Static, so it is shared across instances. Each onCreate sets it from the current activity
	 * before storeImage can use it.
	 */
	private static ContentResolver mContentResolver;
	private static Uri sStorageURI = Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Estimated shots that still fit in storage, refreshed in onCreate and after each picture.
	 * Values of -1 and -2 mean no storage or a failed check, and both stop images from being
	 * stored.
	 */
	private int mPictureRemaining;
	private ShutterCallback mShutterCallback = new ShutterCallback();
	private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback();
	/**
	 * Counts shots started, not images saved; it rises even when the JPEG is not stored.
	 */
	private Integer mCount = 0;
	private Handler mHandler = new Handler();

    /**
     * Used as the directory in the media row's _data path, with the timestamp name appended as the
     * file name.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME =
        Environment.getExternalStorageDirectory().toString()
        + "/DCIM/Camera";

	/**
	 * Reposts itself before shooting, so shots start 8000 ms apart. The loop pauses through
	 * removeCallbacks in surfaceDestroyed and goes on from surfaceCreated.
	 */
	private Runnable mHandlerRunnable = new Runnable() {
		public void run() {
			mHandler.postDelayed(this, 8000);
			Log.d(TAG, "run()");	
			// Callbacks arrive shutter, raw, then JPEG. The JPEG one stores the image and restarts
			// the preview before the next repost fires.
			mCamera.takePicture(mShutterCallback, mRawPictureCallback, mJpegPictureCallback);	
			mCount = mCount + 1;
			mTextView.setText(Integer.toString(mCount));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window myWindow = getWindow();
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.rear_camera_stress_qe);

		mCamera = Camera.open();
		mCamera.setDisplayOrientation(90);
		mParameters = mCamera.getParameters();
		// String keys applied through set() take effect only when setParameters below commits
		// them, together with the 640x480 sizes.
		mParameters.set("jpeg-quality", 85);
		mParameters.set("luma-adaptation", String.valueOf(4));                
		mParameters.set("orientation", "portrait");
		mParameters.set("rotation", 90);
		mParameters.setPictureSize(640,480);
		mParameters.setPreviewSize(640, 480);             
		mCamera.setParameters(mParameters);       
		mContentResolver = getContentResolver();

		mTextView = (TextView) this.findViewById(R.id.TextView01);

		// Views are looked up in turn, and a missing one returns early. That leaves surface
		// callbacks unregistered and mPictureRemaining at 0, so no preview starts and no image is
		// stored.
		if (mTextView != null) {
			mTextView.setText(Integer.toString(0));
			mSnapshotButton = (Button) findViewById(R.id.Button01);
			if (mSnapshotButton != null) {
				mSnapshotButton.setOnClickListener(this);
				mSnapshotButton.setText("Start snapshot");
				mSurfaceView = (SurfaceView) this.findViewById(R.id.SurfaceView01);

				if (mSurfaceView != null) {
					ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
					lp.width = 480;
					// 480 by 640 matches the 640x480 preview turned 90 degrees by
					// setDisplayOrientation.
					lp.height = 640;
					mSurfaceView.setLayoutParams(lp);
				} else {
					return;
				}

				mSurfaceHolder = mSurfaceView.getHolder();
				mSurfaceHolder.addCallback(this);
				mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mPictureRemaining = calculatePicturesRemaining();
			} else {
				return;
			}
		} else {
			return;
		}
	}
	
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	public void onClick(View v) {
		Log.d(TAG, "onClick()");
		// Calls run directly, so the first shot is taken at once and the 8000 ms repost starts
		// from this click. The disabled button then marks the loop as running, which
		// surfaceCreated checks when the surface returns.
		mHandlerRunnable.run();
		mSnapshotButton.setClickable(false);
	}
	
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged()");
		// The preview is started before the stored parameters, including this key, are reapplied.
		// A rejected parameter set is ignored and the preview keeps running.
		mParameters.set("camera_enabled", String.valueOf(1));
		mCamera.startPreview();
		try {
			mCamera.setParameters(mParameters);
		} catch (IllegalArgumentException e) {
		}
	}
	
    public void surfaceCreated(SurfaceHolder surfaceholder) {
    	Log.d(TAG, "surfaceCreated()");
    	// mCamera is null here after surfaceDestroyed released it or after a failed preview
    	// binding. The camera is then reopened with the parameters kept from onCreate.
    	if (mCamera == null) {
    		mCamera = Camera.open();
    		mCamera.setDisplayOrientation(90);
    		mCamera.setParameters(mParameters);
    		// The repeat cut off in surfaceDestroyed goes on once the preview runs again.
    		if (!mSnapshotButton.isClickable()) {
    			mHandler.postDelayed(mHandlerRunnable, 8000);
    		}
    	}
    	try {
    		// Bound on every creation, whether or not the camera was just reopened. On failure the
    		// camera is released and left null.
    		mCamera.setPreviewDisplay(surfaceholder);
    	} catch (IOException e) {
    		mCamera.release();
			mCamera = null;
    	}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "surfaceDestroyed()");
		// Removing the pending repost first keeps run from calling takePicture on the camera
		// released just below.
		mHandler.removeCallbacks(mHandlerRunnable);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	private final class JpegPictureCallback implements PictureCallback {
		public void onPictureTaken(final byte[] jpegData, final Camera camera) {
			Log.d(TAG, "JpegPictureCallback.onPictureTaken()");
			// Stores only when the last estimate was positive. For 0, -1 and -2 saving is skipped,
			// but the preview is still restarted.
			if (mPictureRemaining > 0) {
				storeImage(jpegData);
			}
			
			// Taking a picture stops the preview, so it must be restarted here before the next
			// scheduled shot.
			restartPreview();
		}
	}
	
	private final class RawPictureCallback implements PictureCallback {

		public void onPictureTaken(byte[] rawData, Camera camera) {
			Log.d(TAG, "RawPictureCallback.onPictureTaken()");
		}
	}

	private final class ShutterCallback implements Camera.ShutterCallback {
		public void onShutter() {
			Log.d(TAG, "ShutterCallback.onShutter()");
		}
	}

	/**
	 * Refreshes the surface view, restarts the preview at 640x480 and re-estimates free space, so
	 * each stored image is counted against the next shot.
	 */
	private void restartPreview() {
		mSurfaceView.requestLayout();
		mSurfaceView.invalidate();
		setViewFinder(640, 480, true);
		mPictureRemaining = calculatePicturesRemaining();
	}
	
	/**
	 * Rebinds mSurfaceHolder, sets the preview size to w by h and starts the preview. Does nothing
	 * if surface callbacks were never registered. If binding fails, the camera is released and
	 * nulled and the method stops; parameter and startPreview failures are swallowed.
	 */
	private void setViewFinder(int w, int h, boolean startPreview) {
		Log.d(TAG, "setViewFinder(w,h,start) "+ w + h + startPreview +" called!");
		if (mSurfaceHolder != null) {
			try {
				mCamera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;
				return;
			}
			mParameters.setPreviewSize(w, h);
			try {
				mCamera.setParameters(mParameters);
			} catch (IllegalArgumentException e) {
			}
			Log.d(TAG, "calling mCamera.startPreview()");
			try {
				mCamera.startPreview();
			} catch (Throwable ex) {
			}
		}
	}

	/**
	 * Creates the media row first and hands the JPEG bytes to ImageManager only if a row URI came
	 * back. Any exception is logged and that shot is not saved.
	 */
	private void storeImage(byte[] data) {
		long dateTaken;
		try {
			dateTaken = System.currentTimeMillis();
			// The same formatted capture time serves as title, display name and file name of the
			// row.
			String name = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
			mLastContentUri = addImage(this, mContentResolver, name, "", dateTaken,
					null, 0, CAMERA_IMAGE_BUCKET_NAME, name);
			if (mLastContentUri != null) {
                IAddImage_cancelable mAddImageCancelable = ImageManager.instance().storeImage(mLastContentUri, this, mContentResolver, 0, null, data);
                mAddImageCancelable.get();
	  		}
		} catch (Exception ex) {
			Log.e(TAG, "Exception while compressing image...", ex);
		}
	}

	/**
	 * Inserts one row into the external images table with title, display name, description, date
	 * taken, JPEG MIME type and orientation. Latitude and longitude are added only for a non-null
	 * location. The new row is then queried back, and the URI is returned only when both the
	 * insert and the query return non-null.
	 */
	public Uri addImage(Context ctx, ContentResolver cr, String imageName, 
			String description, long dateTaken, Location location, int orientation, 
			String directory, String filename) {
		Uri result;
		ContentValues values = new ContentValues(7);
		values.put(Images.Media.TITLE, imageName);
		values.put(Images.Media.DISPLAY_NAME, imageName);
		values.put(Images.Media.DESCRIPTION, description);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		values.put(Images.ImageColumns.ORIENTATION, orientation);
		File parent = new File(directory);
		String path = parent.toString().toLowerCase();
		String name = parent.getName();
		Log.d(TAG,"addImage id is " + path.hashCode() + "; name " + name + "; path is " + path);

		if (location != null) {
			Log.d(TAG,"lat long " + location.getLatitude() + " / " + location.getLongitude());
			values.put(Images.ImageColumns.LATITUDE, location.getLatitude());
			values.put(Images.ImageColumns.LONGITUDE, location.getLongitude());
		}
		// With directory D and filename N, _data becomes D/N; storeImage passes the timestamp
		// name, which carries no extension.
		if (directory != null && filename != null) {
            String filePath = directory + "/" + filename;
            values.put("_data", filePath);
		}

		Uri uri = cr.insert(sStorageURI, values);
		if (uri == null) {
			result = null;
		} else {
			Cursor cursor = cr.query(uri, new String[] {Images.Media._ID, Images.ImageColumns.DISPLAY_NAME, Images.ImageColumns.DATA}, null, null, null);
			if (cursor == null) {
				result = null;
			} else {
				String fullPath = null;
				String filePath = "";
				if (cursor.moveToFirst()) {
					fullPath = cursor.getString(2);
					if (fullPath != null) {
						int lastSlashPos = fullPath.lastIndexOf("/");
						if (lastSlashPos >= 0) {
							filePath = fullPath.substring(lastSlashPos + 1);
						}                    
					}
				}
				cursor.close();
				result = uri;
			}
		}

		return result;
    }
	
	/**
	 * Estimates how many pictures fit by dividing free external-storage bytes by a fixed 400000
	 * bytes per picture. For example, 2,000,000,000 free bytes gives 5000. Returns -1 when
	 * ImageManager.hasStorage() is false and -2 if the check throws.
	 */
	public int calculatePicturesRemaining() {
		try {
			if (!ImageManager.hasStorage()) {
				return -1;
			} else {
				String storageDirectory = Environment.getExternalStorageDirectory().toString();
				StatFs stat = new StatFs(storageDirectory);
				float remaining = ((float) stat.getAvailableBlocks() * (float) stat.getBlockSize()) / 400000F;
				return (int) remaining;
			}
		} catch (Exception ex) {
			return -2;
		}
   }
}
