package com.almero.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.almero.framework.PhoneLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The host's camera: Robolectric's, which records what the app asks of it and shows nothing. This
 * one also writes those asks to PhoneLog, so that the start shows what the phone's camera does: it
 * opens, previews, focuses, takes a picture, switches its flash, is released.
 */
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {
	private String mFlashMode;

	@Implementation
	protected static Camera open() {
		PhoneLog.add("Camera.open()");
		return ShadowCamera.open();
	}

	@Implementation
	protected static Camera open(int cameraId) {
		PhoneLog.add("Camera.open(" + cameraId + ")");
		return ShadowCamera.open(cameraId);
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters params = super.getParameters();
		if (mFlashMode == null) {
			mFlashMode = params.get("flash-mode");
		}
		return params;
	}

	@Implementation
	protected void setParameters(Camera.Parameters params) {
		String flashMode = params.get("flash-mode");
		if (flashMode != null && !flashMode.equals(mFlashMode)) {
			PhoneLog.add("Camera flash-mode " + flashMode);
			mFlashMode = flashMode;
		}
		super.setParameters(params);
	}

	@Implementation
	protected void startPreview() {
		if (!isPreviewing()) {
			PhoneLog.add("Camera.startPreview()");
		}
		super.startPreview();
	}

	@Implementation
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		PhoneLog.add("Camera.autoFocus()");
		super.autoFocus(callback);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		PhoneLog.add("Camera.takePicture()");
		// The phone hands the picture back after the call returns, on the main thread.
		new Handler(Looper.getMainLooper()).post(() -> super.takePicture(shutter, raw, jpeg));
	}

	@Implementation
	protected void release() {
		PhoneLog.add("Camera.release()");
		super.release();
	}

	/** A camera that the app dropped is collected: no ask of the app, so nothing is logged. */
	@Implementation
	protected void finalize() {
	}
}
