/*
 * Checks the OTG screen of the 4648 menu, feeding it a kernel uevent through the shadow observer
 * and reading its result line and Phone.nand(43).
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.host.ShadowUEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtgUsb3HdmiTest {
	private static void uevent(String... keyValues) {
		// Sends the key=value pairs to the registered observers, then idles the main looper so
		// their posted screen updates run before the checks.
		ShadowUEventObserver.send(keyValues);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView result(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	@Test
	public void otgPassesOnTheDevConfigurationUevent() throws Exception {
		Activity otg = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "Otg"));
		uevent("DEVPATH=/devices/virtual/switch/dev_configuration", "SWITCH_NAME=dev_configuration", "SWITCH_STATE=1");
		assertEquals("OTG TEST Result : OK", result(otg, R.id.status_result).getText().toString());
		// A pass is shown in blue, and Phone.nand(43) is set to 1.
		assertEquals(Color.BLUE, result(otg, R.id.status_result).getCurrentTextColor());
		assertEquals(1, Phone.nand(43));
	}
}
