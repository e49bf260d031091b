package com.almero.host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The host's audio parameters. The phone takes a single "key=value" without the closing ';' that
 * Robolectric's AudioManager insists on; the host adds it and keeps the value as Robolectric does.
 */
@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
	@Override
	@Implementation
	protected void setParameters(String keyValuePairs) {
		super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
	}
}
