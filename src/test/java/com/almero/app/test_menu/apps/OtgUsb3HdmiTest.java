package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemProperties;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.host.ShadowUEventObserver;
import com.almero.test.Sky_ctrl_drv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OtgUsb3HdmiTest {
	private static final String USB = "DEVPATH=/devices/virtual/android_usb/android0";

	/** The intent that a menu row gives; these rows are hidden on every model. */
	private static Intent row(Class<?> screen) {
		return new Intent().setClassName("com.almero.app.test_menu", screen.getName()).putExtra("available", 1);
	}

	private static void uevent(String... keyValues) {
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
		assertEquals(Color.BLUE, result(otg, R.id.status_result).getCurrentTextColor());
		assertEquals(1, Phone.nand(43));
	}

	@Test
	public void usb3Of4648FollowsTheLinkStateOnConnectAndStoresIt() throws Exception {
		Activity usb3 = Phone.open(row(USB30Test4648.class));
		Sky_ctrl_drv.usb3DebugMask[12] = "U0";
		uevent(USB, "USB_STATE=CONNECTED");
		assertEquals("USB3 DETECTION TEST Result : OK", result(usb3, R.id.status_result).getText().toString());
		assertEquals(1, Phone.nand(56));
		Sky_ctrl_drv.usb3DebugMask[12] = "SS_DIS";
		uevent(USB, "USB_STATE=CONNECTED");
		assertEquals("USB3 DETECTION TEST Result : FAIL", result(usb3, R.id.status_result).getText().toString());
		assertEquals(0, Phone.nand(56));
	}

	@Test
	public void usb3Of1199FollowsTheLinkStateOnConnect() throws Exception {
		Activity usb3 = Phone.open(row(USB30Test1199.class));
		Sky_ctrl_drv.usb3DebugMask[12] = "Poll";
		uevent(USB, "USB_STATE=CONNECTED");
		assertEquals("USB3 DETECTION TEST Result : OK", result(usb3, R.id.status_result).getText().toString());
		Sky_ctrl_drv.usb3DebugMask[12] = "SS_DIS";
	}

	@Test
	public void hdmiShowsTheConnectionAndKeepsItsPass() throws Exception {
		SystemProperties.set("hw.hdmiON", "1");
		ActivityController<HDMI4648Test> hdmi = Robolectric.buildActivity(HDMI4648Test.class, row(HDMI4648Test.class))
				.setup();
		try {
			assertEquals("ON", result(hdmi.get(), R.id.resultTview).getText().toString());
			assertEquals(1, Phone.nand(39));
			SystemProperties.set("hw.hdmiON", "0");
			// The screen looks again every 500 ms.
			for (int i = 0; i < 100 && !"OFF".contentEquals(result(hdmi.get(), R.id.resultTview).getText()); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("OFF", result(hdmi.get(), R.id.resultTview).getText().toString());
			assertEquals(1, Phone.nand(39));
		} finally {
			hdmi.pause().stop().destroy();
		}
	}
}
