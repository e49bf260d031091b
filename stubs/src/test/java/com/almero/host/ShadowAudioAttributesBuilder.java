package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.AudioAttributes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's capture sources. The phone's framework records from its own audio source 11, which
 * SDK 35's framework refuses; here the attributes keep that source as given, as the phone's do.
 * Every other source goes the SDK's way.
 */
@Implements(AudioAttributes.Builder.class)
public class ShadowAudioAttributesBuilder {
	/** The phone framework's own capture source, the last one ShadowMediaRecorderSources admits. */
	static final int PHONE_SOURCE = 11;

	@RealObject
	private AudioAttributes.Builder mReal;

	@Implementation
	protected AudioAttributes.Builder setInternalCapturePreset(int preset) {
		if (preset != PHONE_SOURCE) {
			return reflector(BuilderReflector.class, mReal).setInternalCapturePreset(preset);
		}
		reflector(BuilderReflector.class, mReal).setSource(preset);
		return mReal;
	}

	@ForType(AudioAttributes.Builder.class)
	interface BuilderReflector {
		@Direct
		AudioAttributes.Builder setInternalCapturePreset(int preset);

		@Accessor("mSource")
		void setSource(int source);
	}
}
