/*
 * Runs a camera OIS check screen: it opens the rear camera with fixed picture and preview settings
 * and shows the preview on a SurfaceView. One button toggles the "almero-ois-mode" camera
 * parameter. On enable it schedules two runnables on mHandler: AlmeroCamera.CheckOISRunning after
 * 1 s, then after 7 s it reads the "ois-test-result", "ois-test-dx" and "ois-test-dy" parameters
 * into three text views and re-enables the button. The surface callbacks control the camera's
 * lifetime: surfaceDestroyed cancels the pending runnables and releases the camera, and
 * surfaceCreated reopens it, reapplies mParameters and reschedules the check if the button is
 * still disabled. The JPEG callback inserts a MediaStore row, writes the data through
 * ImageManager, and restarts the preview.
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
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.R;
import com.almero.app.test_menu.apps.camera.ImageManager;
import com.almero.framework.AlmeroCamera;

import java.io.File;
import java.io.IOException;

public class CameraOIS_QE extends Activity implements SurfaceHolder.Callback, View.OnClickListener {
	static private final String TAG = "CameraOIS_QE";
	/**
	 * Static, so the resolver assigned in onCreate is shared by every instance; storeImage passes
	 * it to both addImage and ImageManager.
	 */
	private static ContentResolver mContentResolver;
	private Uri mLastContentUri;
	/**
	 * Used as the directory argument of addImage, so a stored image's DATA path becomes this
	 * folder plus "/" plus the timestamp title.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	private static Uri sStorageURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	SurfaceView mSurfaceView;
	SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private Camera.Parameters mParameters;
	/**
	 * Holds calculatePicturesRemaining's result: -1 when ImageManager reports no storage, -2 when
	 * the check throws, otherwise a count; the JPEG callback stores only when it is above zero.
	 */
	private int mPictureRemaining;
	private Button mSnapshotButton;
	private ShutterCallback mShutterCallback = new ShutterCallback();
	private RawPictureCallback mRawPictureCallback = new RawPictureCallback();
	private JpegPictureCallback mJpegPictureCallback = new JpegPictureCallback();
	private TextView mTextView;
	private TextView mTextView2;
	private TextView mTextView3;
	private Integer mCount = 0;
	/**
	 * Created during field initialisation on the thread that builds the activity, so the posted
	 * runnables run on that thread's looper alongside the view and camera calls.
	 */
	private Handler mHandler = new Handler();
	//OIS test를 위해서는 전환 후(Boolean)==enable 1초 후에 OIS testing을 시작한다.
	private final Runnable mOisCheck = new Runnable() {
		public void run() {
			// Uses mCamera as it is when the runnable fires; surfaceDestroyed removes this
			// runnable before nulling the camera, and surfaceCreated posts it again on the
			// reopened camera.
			AlmeroCamera.CheckOISRunning(mCamera);
		}
	};
	private final Runnable mOisResult = new Runnable() {
		public void run() {
			// Reads a fresh Parameters object, because the one held in mParameters was taken
			// before the check ran.
			mParameters = mCamera.getParameters();
			
			String ois_test_result = mParameters.get("ois-test-result");
			String ois_test_dx = mParameters.get("ois-test-dx");
			String ois_test_dy = mParameters.get("ois-test-dy");
			mTextView.setText(ois_test_result);
			mTextView2.setText(ois_test_dx);
			mTextView3.setText(ois_test_dy);	
			
			// Re-enabling the button marks the check as finished; surfaceCreated treats a
			// still-disabled button as a check that was cut off.
			mSnapshotButton.setClickable(true);
			mSnapshotButton.setEnabled(true);
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window myWindow = this.getWindow();
		myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myWindow.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.rear_camera_ois_qe);
	
		// The camera is opened and configured here, before the surface exists, so the first
		// surfaceCreated finds mCamera non-null and does not reopen it.
		mCamera = Camera.open();
		// A 90-degree display rotation matches the portrait lock requested above.
		mCamera.setDisplayOrientation(90);
		mParameters = mCamera.getParameters();
		
		
		// Raw key/value settings are only collected here; the single setParameters call below
		// sends them all to the driver at once.
		mParameters.set("jpeg-quality", 85);
		mParameters.set("luma-adaptation", String.valueOf(4));
		mParameters.set("focus-mode", "continuous-picture");
		mParameters.set("orientation", "portrait");
		
		// JPEG Picture 만드는 파라메터
		mParameters.set("rotation", 90); 
		// 4160x3120 and the 1280x960 preview share a 4:3 ratio (4160/3120 = 1280/960 ≈ 1.333).
		mParameters.setPictureSize(4160, 3120);
		
		// Preview 관련 파라메터
		mParameters.setPreviewSize(1280, 960);
			
		mCamera.setParameters(mParameters);
		
		mContentResolver = getContentResolver();
		
		// Each view is set to "0" before the next one is looked up, and the click listener and
		// surface callback are registered only when the whole chain of lookups succeeds.
		mTextView = (TextView) findViewById(R.id.TextView01);
		if (mTextView != null){
			mTextView.setText(Integer.toString(0));
			mTextView2 = (TextView) findViewById(R.id.TextView02);
			if (mTextView != null){
				mTextView2.setText(Integer.toString(0));
				mTextView3 = (TextView) findViewById(R.id.TextView03);
				if (mTextView != null){
					mTextView3.setText(Integer.toString(0));
					mSnapshotButton = (Button) findViewById(R.id.Button01);
					if (mSnapshotButton != null){
						mSnapshotButton.setOnClickListener(this);
						mSnapshotButton.setText("OIS control");
						mSurfaceView = (SurfaceView) findViewById(R.id.SurfaceView01);
						if (mSurfaceView != null){

							ViewGroup.LayoutParams localLayoutParams = mSurfaceView.getLayoutParams();
							// The SurfaceView is sized in pixels to the same 1280x960 as the
							// preview size.
							localLayoutParams.width = 1280;
							localLayoutParams.height = 960;
							mSurfaceView.setLayoutParams(localLayoutParams);

							mSurfaceHolder = mSurfaceView.getHolder();
							mSurfaceHolder.addCallback(this);
							// Push-buffer surfaces are what the legacy Camera API expects for
							// preview on older Android releases.
							mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
							mPictureRemaining = calculatePicturesRemaining();
						}
					}
				}
			}
		}
	}
	
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}
	
	/**
	 * Toggles OIS based on what the camera reports now, not on local state. For example, null
	 * becomes "enable", "enable" becomes "disable", and any other value, such as "disable",
	 * becomes "enable".
	 */
	public void onClick(View v) {
		Log.d(TAG, "onClick()");
		boolean ois_on = false;
		mParameters = mCamera.getParameters();
		
		String cur_ois_mode = mParameters.get("almero-ois-mode");
		Log.e(TAG, "Current OIS mode = " + cur_ois_mode);
		
		if( cur_ois_mode == null ){
			ois_on = true;
			mParameters.set("almero-ois-mode", "enable");
			mSnapshotButton.setText("OIS running");
		}
		else{
			if( cur_ois_mode.equals("enable") ){
				ois_on = false;
				mParameters.set("almero-ois-mode", "disable");
				mSnapshotButton.setText("OIS disabled");
			}
			else {
				ois_on = true;
				mParameters.set("almero-ois-mode", "enable");
				mSnapshotButton.setText("OIS running");
			}
		}
		
		// The button stays disabled until a result is shown, so a second toggle cannot start while
		// the delayed runnables are still queued.
		mTextView.setText("processing...");
		mSnapshotButton.setClickable(false);
		mSnapshotButton.setEnabled(false);

		// The mode is applied before the runnables are posted, so the 1 s and 7 s delays count
		// from the mode change.
		mCamera.setParameters(mParameters);

			
		if( ois_on == true){
			// The result is read 6 s after the check starts (7000 − 1000 ms).
			mHandler.postDelayed(mOisCheck, 1000 );	
			mHandler.postDelayed(mOisResult, 7000 );
		
		}
		else{
			// When OIS is turned off, only the result string is read back, right away; the dx and
			// dy views keep their earlier values.
			mParameters = mCamera.getParameters();

			String ois_test_result = mParameters.get("ois-test-result");
			mTextView.setText(ois_test_result);		
			mSnapshotButton.setClickable(true);
			mSnapshotButton.setEnabled(true);
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged()");
		
		// mParameters may hold the last OIS mode chosen in onClick, so that mode is sent again
		// together with this key.
		mParameters.set("camera_enabled", String.valueOf(1));	
		
		// The preview starts before the parameters are applied; if the driver rejects them, the
		// exception is swallowed and the preview keeps running.
		mCamera.startPreview();

		try{
			mCamera.setParameters(mParameters);
		}
		catch(IllegalArgumentException e){

		}
	}
	
	/**
	 * Reopens the camera when surfaceDestroyed has released it, then reapplies the last
	 * mParameters, including any OIS mode set by onClick.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");
		if (mCamera == null) {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(mParameters);
			// A check cut off by surfaceDestroyed runs again on the reopened camera.
			if (!mSnapshotButton.isEnabled()) {
				mHandler.postDelayed(mOisCheck, 1000);
				mHandler.postDelayed(mOisResult, 7000);
			}
		}
		try
		{
			// The preview display has to be bound before surfaceChanged calls startPreview; if
			// binding fails, the camera is released and nulled.
			mCamera.setPreviewDisplay(holder);
		}
		catch(IOException exception)
		{
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		// Drops both pending OIS runnables before the camera is released, so neither can run
		// against a null mCamera.
		mHandler.removeCallbacksAndMessages(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}
	
	/**
	 * Called after a JPEG is delivered. It restarts the preview at 640x480 rather than the
	 * 1280x960 set in onCreate, and recomputes the remaining count.
	 */
	private void restartPreview() {
		mSurfaceView.requestLayout();
		mSurfaceView.invalidate();
		setViewFinder(640, 480, true);
		mPictureRemaining = calculatePicturesRemaining();
	}

	private void setViewFinder(final int w, final int h, final boolean start) {
		// The values are joined with no separators, so 640, 480, true logs as "640480true".
		Log.d(TAG, "setViewFinder(w,h,start) " + w + h + start + " called!");
		
		// Without a holder nothing happens. A failed display bind releases the camera and returns
		// before the preview is started, and errors from setParameters and startPreview are
		// ignored.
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
	 * Only logs; the shutter moment triggers no other action.
	 */
	private final class ShutterCallback implements Camera.ShutterCallback {
		public void onShutter() {
			Log.d(TAG, "ShutterCallback.onShutter()");
		}
	}

	/**
	 * Only logs; raw data is not kept.
	 */
	private final class RawPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] rawData, Camera camera) {
			Log.d(TAG, "RawPictureCallback.onPictureTaken()");
		}
	}

	private final class JpegPictureCallback implements Camera.PictureCallback {
		public void onPictureTaken(byte[] jpegData, Camera camera) {
			Log.d(TAG, "JpegPictureCallback.onPictureTaken()");
			// -1 (no storage) and -2 (check failed) both skip storing, but the preview is
			// restarted either way.
			if (mPictureRemaining > 0) {
				storeImage(jpegData);
			}
			restartPreview();
		}
	}

	/**
	 * The title is a formatted timestamp and also serves as the file name, with no extension
	 * added. The MediaStore row is inserted first, then ImageManager writes the bytes to that URI;
	 * get() blocks until the write ends. Any exception is logged and the image is dropped.
	 */
	private void storeImage(final byte[] data) {
		try {
			final long dateTaken = System.currentTimeMillis();
			String title = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString();
			
			ImageManager.IAddImage_cancelable mAddImageCancelable;
            mLastContentUri = addImage(this, mContentResolver,
                    title, "", dateTaken, null, 0,
                    CAMERA_IMAGE_BUCKET_NAME, title);

            if (mLastContentUri != null) {
                mAddImageCancelable = ImageManager.instance().storeImage(mLastContentUri, this,
                        mContentResolver, 0, null, data
                        );
                // do it in the foreground
                mAddImageCancelable.get();
            }
		} catch (Exception ex) {
			Log.e(TAG, "Exception while compressing image...", ex);
		}
	}
	
    /**
     * Builds the row from the arguments, inserts it into external images, and queries it back. It
     * returns the new URI, or null when the insert returns null or the query gives no cursor.
     * storeImage passes a null location and orientation 0, so no coordinates are stored.
     */
    public Uri addImage(Context ctx, ContentResolver cr, String title, String desc, long dateTaken, Location location, int orientation, String directory, String filename) {
        Cursor cursor = null;
        ContentValues values = new ContentValues(7);

        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, desc);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);

        File parentFile = new File(directory);

        // The lowercased path and its hash are only written to the log.
        String pathString = parentFile.toString().toLowerCase();
        String name = parentFile.getName();
        Log.d(TAG, "addImage id is " + pathString.hashCode() + "; name " + name + "; path is " + pathString);

        if (location != null) {
            Log.d(TAG, "lat long " + location.getLatitude() + " / " + location.getLongitude());
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }

        // DATA is set only when both directory and filename are given.
        if (directory != null && filename != null) {
            String filePath = directory + "/" + filename;
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        }

        Uri uri = null;
        uri = cr.insert(sStorageURI, values);
        if (uri == null) {

            uri = null;
        }

        if (uri != null) {
            cursor = cr.query(uri, new String[] {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATA
                }, null, null, null);

            // A null cursor makes the method return null even though the row was already inserted.
            if (cursor == null) {
                uri = null;
            }
            else {
                if (cursor.moveToFirst()) {
                    // name of the file
                    String path = cursor.getString(2);
                    if( path != null ) {
                        int posn = path.lastIndexOf("/");
                        if (posn >= 0) {
                            name = path.substring(posn + 1);
                        }
                    }
                }
                cursor.close();
            }
        }
        return uri;
    }
	
    /**
     * Converts free external storage into a count by dividing the available bytes by 400000. For
     * example, 1000 blocks of 4096 bytes is 4,096,000 bytes, which gives 10.24 and is cast down to
     * 10.
     */
    public int calculatePicturesRemaining() {
        try {
            if (!ImageManager.hasStorage()) {
                return -1;
            } else {
                String storageDirectory =
                        Environment.getExternalStorageDirectory().toString();
                StatFs stat = new StatFs(storageDirectory);
                float remaining =
                        ((float) stat.getAvailableBlocks()
                        * (float) stat.getBlockSize()) / 400000F;
                return (int) remaining;
            }
        } catch (Exception ex) {
            return -2;
        }
    }
}
