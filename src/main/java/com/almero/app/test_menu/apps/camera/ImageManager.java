/*
 * Hands out one lazily created instance. Its storeImage returns a deferred writer, and nothing is
 * written until get() is called. get() opens an output stream on the given uri through the
 * ContentResolver and writes the JPEG bytes, closing the stream even when the write throws.
 */
package com.almero.app.test_menu.apps.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores the JPEG of a picture that the camera screens took into the media row that they inserted
 * under DCIM/Camera.
 */
public class ImageManager {
	private static ImageManager sInstance;

	/** A pending store: get() writes the picture and returns once it is written. */
	public interface IAddImage_cancelable {
		void get() throws IOException;
	}

	public static ImageManager instance() {
		if (sInstance == null) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	/** True when the external storage is mounted writable. */
	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The row at uri already holds the orientation; every caller hands the JPEG itself, so source
	 * stays null.
	 */
	public IAddImage_cancelable storeImage(final Uri uri, Context ctx, final ContentResolver cr,
			int orientation, Bitmap source, final byte[] jpegData) {
		// Only uri, cr and jpegData are captured; ctx, orientation and source play no part in the
		// write.
		return new IAddImage_cancelable() {
			public void get() throws IOException {
				OutputStream out = cr.openOutputStream(uri);
				try {
					out.write(jpegData);
				} finally {
					out.close();
				}
			}
		};
	}
}
