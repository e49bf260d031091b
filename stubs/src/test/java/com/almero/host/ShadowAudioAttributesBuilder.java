package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioAttributes;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's capture sources. The phone's framework records the factory loopback tests from
 * capture preset 11, which SDK 35 refuses; the host records that preset from its microphone.
 */
@Implements(AudioAttributes.Builder.class)
public class ShadowAudioAttributesBuilder {
	/** The phone's loopback capture preset. */
	public static final int LOOPBACK = 11;

	@RealObject
	private AudioAttributes.Builder mReal;

	@Implementation
	protected AudioAttributes.Builder setInternalCapturePreset(int preset) {
		return reflector(BuilderReflector.class, mReal)
				.setInternalCapturePreset(preset == LOOPBACK ? MediaRecorder.AudioSource.MIC : preset);
	}

	@ForType(AudioAttributes.Builder.class)
	interface BuilderReflector {
		@Direct
		AudioAttributes.Builder setInternalCapturePreset(int preset);
	}
}
