package com.almero.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's receiver registry. A phone keeps one registration of a receiver for equal filters
 * and ignores the same receiver registered again with an equal filter; Robolectric keeps both and
 * delivers each broadcast twice. Several screens register in onCreate and again in onResume.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowReceiverRegistry extends ShadowContextImpl {
	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			if (registered.broadcastReceiver == receiver && IntentFilter.filterEquals(registered.intentFilter, filter)) {
				// A repeat registration gives null even when a sticky broadcast matches, where
				// Android returns that sticky intent.
				return null;
			}
		}
		return super.registerReceiver(receiver, filter);
	}
}
