package com.almero.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's embedded screens. A TabActivity starts the screen of each tab through its
 * LocalActivityManager, which needs the phone's activity thread and so does not run under
 * Robolectric. Here each embedded screen is created when its tab is first shown, resumed while it
 * is the shown one and its group is resumed, paused when another tab is shown, and stopped and
 * destroyed with its group, as Android does; its window is handed to the tab to show, and it
 * knows its group as its parent (Back in it closes the group).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> mScreens =
			new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String mCurrentId;
	private boolean mResumed;
	@RealObject
	private LocalActivityManager mReal;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// A screen already started under an id is reused whatever intent comes with it, where
		// Android's LocalActivityManager restarts it when the intent differs or delivers the
		// intent through onNewIntent.
		ActivityController<? extends Activity> screen = mScreens.get(id);
		if (screen == null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(type, intent).create();
			Activity group = ReflectionHelpers.getField(mReal, "mParent");
			ReflectionHelpers.setField(screen.get(), "mParent", group);
			Shadow.<ShadowActivity>extract(screen.get()).setParent(group);
			screen.start().postCreate(null);
			mScreens.put(id, screen);
		}
		ActivityController<? extends Activity> shown = mScreens.get(mCurrentId);
		if (screen != shown) {
			if (mResumed && shown != null) {
				shown.pause();
			}
			mCurrentId = id;
			if (mResumed) {
				screen.resume().postResume();
			}
		}
		return screen.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(mCurrentId);
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> screen = mScreens.get(id);
		return screen == null ? null : screen.get();
	}

	@Implementation
	protected void dispatchResume() {
		mResumed = true;
		if (mScreens.containsKey(mCurrentId)) {
			mScreens.get(mCurrentId).resume().postResume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		mResumed = false;
		if (mScreens.containsKey(mCurrentId)) {
			mScreens.get(mCurrentId).pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> screen : mScreens.values()) {
			screen.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> screen : mScreens.values()) {
			screen.destroy();
		}
		mScreens.clear();
		mCurrentId = null;
	}
}
