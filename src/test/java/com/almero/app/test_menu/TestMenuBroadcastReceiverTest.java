/*
 * Exercises TestMenuBroadcastReceiver through Phone.dial and Phone.deliver. Each hidden code maps
 * to one activity class or action, and 1697 flips a persisted system property and shows a toast. A
 * boot broadcast resets the Bluetooth log preferences, and without FACTORY_TEST the receiver
 * throws before doing anything.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestMenuBroadcastReceiverTest {

	@Test
	public void eachHiddenCodeOpensItsMenu() throws Exception {
		// Pairs of dialled code and expected component class name. The last pair names its class
		// by string.
		String[][] codes = {
				{ "8378522", TestMenuActivity.class.getName() },
				{ "4648", Test4648Activity.class.getName() },
				{ "4649", Test4649Activity.class.getName() },
				{ "1199", Test1199TotalActivity.class.getName() },
				{ "1236", Test1236Activity.class.getName() },
				{ "872", Test872Activity.class.getName() },
				{ "76638", TestMenuActivityUsingGyro.class.getName() },
				{ "1133", Test1133Activity.class.getName() },
				{ "258386684", Test258386684Activity.class.getName() },
				{ "3838", Test3838Activity.class.getName() },
				{ "798697", "com.almero.app.test_menu.apps.resettest.SkyResetTestUser" } };
		for (String[] code : codes) {
			// code[0] is the assertion message, so a failure names the code that went wrong.
			assertEquals(code[0], code[1], Phone.dial(code[0]).getComponent().getClassName());
		}
		// This code is checked by the action of the intent it produces rather than by a component.
		assertEquals("com.almero.action.fingerscan.testmenu.setsecuritylevel",
				Phone.dial("34643777468").getAction());
	}

	@Test
	public void code1697TogglesTheStabilityProperty() throws Exception {
		// Each dial toggles the property. From a fresh environment the first dial writes 1 with
		// the Enable toast, and the second writes 0 with the Disable toast.
		Phone.dial("1697");
		assertEquals("1", SystemProperties.get("persist.service.stability"));
		assertEquals("Stability Test Enable", ShadowToast.getTextOfLatestToast());
		Phone.dial("1697");
		assertEquals("0", SystemProperties.get("persist.service.stability"));
		assertEquals("Stability Test Disable", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootClearsTheBluetoothLogFlags() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("BT_Log_Prefs", Context.MODE_PRIVATE);
		// Both flags are stored as true and read back with a default of true. A false read
		// therefore proves that boot wrote false; had it only removed the keys, the read would
		// give true.
		prefs.edit().putBoolean("cb_sspdebug", true).putBoolean("cb_hci_snoop_log", true).commit();
		Phone.deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertFalse(prefs.getBoolean("cb_sspdebug", true));
		assertFalse(prefs.getBoolean("cb_hci_snoop_log", true));
	}

	@Test(expected = SecurityException.class)
	public void withoutFactoryTestNothingOpens() throws Exception {
		// Denying the permission makes onReceive throw SecurityException even for a boot
		// broadcast, which the expected attribute requires.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.FACTORY_TEST");
		new TestMenuBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(Intent.ACTION_BOOT_COMPLETED));
	}
}
