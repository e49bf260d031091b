package com.almero.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's tabs. Robolectric's own shadows of TabActivity, TabHost and its TabSpec only record
 * the tabs asked for, so a TabActivity's layout and the screens in its tabs never show; these
 * leave them as Android has them (ShadowLocalActivityManager runs the screens). A screen in a tab
 * that finishes finishes its group, as on a phone. Each nested class is registered.
 */
public final class ShadowTabs {
	private ShadowTabs() {
	}

	/**
	 * Any screen, with ShadowManagedDialogs' dialogs: finishing one that has a parent finishes the
	 * parent. Registered after ShadowManagedDialogs, it takes that one's place.
	 */
	@Implements(Activity.class)
	public static class Screen extends ShadowManagedDialogs {
		@Implementation
		@Override
		protected void finish() {
			super.finish();
			if (getParent() != null) {
				getParent().finishFromChild(realActivity);
			}
		}
	}

	@Implements(ActivityGroup.class)
	public static class Group extends Screen {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
