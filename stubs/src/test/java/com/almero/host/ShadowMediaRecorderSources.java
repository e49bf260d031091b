package com.almero.host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The host's highest audio source: the phone's framework admits its own source 11 (see
 * ShadowAudioAttributesBuilder) beside SDK 35's public ones.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderSources extends ShadowMediaRecorder {

	@Implementation
	protected static int getAudioSourceMax() {
		// A fixed value here, not Android's highest public audio source.
		return ShadowAudioAttributesBuilder.PHONE_SOURCE;
	}
}
