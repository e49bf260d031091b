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
 * The host's framework strings. The phone's framework holds strings that SDK 35's does not; the
 * app asks for them by number. Such a string is answered with its number, as "@17041130", and no
 * wording is made up for it.
 */
@Implements(Resources.class)
public class ShadowFrameworkResources extends ShadowResources {
	@RealObject
	private Resources mReal;

	@Implementation
	protected CharSequence getText(int id) {
		try {
			return reflector(ResourcesReflector.class, mReal).getText(id);
		} catch (Resources.NotFoundException e) {
			if ((id >>> 24) != 0x01) {
				throw e;
			}
			return "@" + id;
		}
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		CharSequence getText(int id);
	}
}
