package com.almero.host;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's display surfaces, which Robolectric leaves silent: a SurfaceView's surface is created
 * and sized when the view is attached to its window and destroyed when it is detached, and its
 * holder's callbacks are told so, as the phone's window manager does.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
	@RealObject
	private SurfaceView mReal;

	@Implementation
	protected void onAttachedToWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		ViewGroup.LayoutParams lp = mReal.getLayoutParams();
		// Width and height come from the layout params, so MATCH_PARENT arrives as -1 and
		// WRAP_CONTENT as -2, where Android passes the surface's size in pixels.
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, lp.width, lp.height);
	}

	@Implementation
	protected void onDetachedFromWindow() {
		FakeSurfaceHolder holder = getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceDestroyed(holder);
		}
	}
}
