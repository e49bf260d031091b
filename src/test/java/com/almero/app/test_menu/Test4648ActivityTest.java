/*
 * Checks the *#4648 menu. Its rows start sub-tests for a result and colour themselves from the
 * result that comes back, and the Otg row passes once a matching switch uevent arrives. Results
 * are fed in with receiveResult and uevents with ShadowUEventObserver, and the main looper is
 * idled so the handlers run before each check.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.almero.host.ShadowFileUtils;
import com.almero.host.ShadowUEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Test4648ActivityTest {

	/**
	 * Builds a sub-test result in which only nTestComplete varies; it always carries 13 zeroed
	 * nSelIndex entries and nSelNum 13.
	 */
	private static Intent result(int complete) {
		return new Intent().putExtra("nTestComplete", complete).putExtra("nSelIndex", new int[13])
				.putExtra("nSelNum", 13);
	}

	@Test
	public void aCompletedSubMenuTurnsItsRowBlue() throws Exception {
		Test4648Activity menu = Phone.open(Phone.dial("4648"));
		assertEquals(9, menu.getListView().getCount());
		Phone.tap(menu.getListView(), "Function");
		IntentForResult asked = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals("com.almero.app.test_menu.apps.FunctionTest", asked.intent.getComponent().getClassName());
		// The Function row starts FunctionTest with request code 10, and that intent is the one
		// handed back with each result.
		assertEquals(10, asked.requestCode);

		// An OK result with nTestComplete 0 leaves the row white; the same result with 1 turns it
		// blue.
		shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, result(0));
		assertEquals(Color.WHITE, Phone.color(menu.getListView(), "Function"));
		shadowOf(menu).receiveResult(asked.intent, Activity.RESULT_OK, result(1));
		assertEquals(Color.BLUE, Phone.color(menu.getListView(), "Function"));
	}

	@Test
	public void otgOnEf63sPassesOnTheHostDeviceUevent() throws Exception {
		ShadowFileUtils.reset(); // no OTG device attached
		Phone.model("ef63s");
		Test4648Activity menu = Phone.open(Phone.dial("4648"));
		Phone.tap(menu.getListView(), "Otg");
		// With no device present, the tap paints the row red and the nand value read at 0x2b stays
		// 0.
		assertEquals(Color.RED, Phone.color(menu.getListView(), "Otg"));
		assertEquals(0, Phone.nand(0x2b));

		// A dev_configuration switch reaching state 1 passes the test. The row turns blue, the
		// nand value at 0x2b becomes 1, and a toast shows OTG Test PASS in its textToShow view.
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/switch/dev_configuration",
				"SWITCH_NAME=dev_configuration", "SWITCH_STATE=1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.BLUE, Phone.color(menu.getListView(), "Otg"));
		assertEquals(1, Phone.nand(0x2b));
		assertEquals("OTG Test PASS",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToShow)).getText().toString());
	}
}
