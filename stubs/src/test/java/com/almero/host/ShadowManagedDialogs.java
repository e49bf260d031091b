package com.almero.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's managed dialogs. Robolectric's Activity prepares a managed dialog before the dialog
 * is created, and only the first time, so onPrepareDialog finds none of its views; here
 * showDialog, dismissDialog and removeDialog run as Android's own: create, prepare on every show.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity mReal;

	@Implementation
	protected void showDialog(int id) {
		reflector(ActivityReflector.class, mReal).showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, mReal).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(ActivityReflector.class, mReal).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(ActivityReflector.class, mReal).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
