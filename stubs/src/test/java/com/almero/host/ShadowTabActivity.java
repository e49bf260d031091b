package com.almero.host;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's tabs. Robolectric's own shadows of TabActivity, TabHost and its TabSpec only record
 * the tabs asked for, so a TabActivity's layout and the screens in its tabs never show; these
 * leave the three as Android has them. Register each nested class as well.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
