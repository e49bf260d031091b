package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's framework strings. The phone's framework holds strings that SDK 35's does not, and
 * the app asks for them by number; SDK 35 gives an unrelated string, or none, under such a number.
 * Each is answered with its number, as "@17041130", and no wording is made up for it.
 */
@Implements(Resources.class)
public class ShadowFrameworkResources extends ShadowResources {
	/** The phone framework's strings that the app names by number. */
	private static final int[] PHONE_STRINGS = { 17041130 };

	@RealObject
	private Resources mReal;

	@Implementation
	protected CharSequence getText(int id) {
		for (int phoneString : PHONE_STRINGS) {
			if (id == phoneString) {
				return "@" + id;
			}
		}
		return reflector(ResourcesReflector.class, mReal).getText(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		CharSequence getText(int id);
	}
}
