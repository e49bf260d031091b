/*
 * Robolectric tests that dial 872 into the test menu, tap one of its rows and check the USB screen
 * that opens in that row's mode. Each test first seeds the static fields of Sky_ctrl_drv or system
 * properties. It then drives the screen with clicks that drain the main looper, and checks three
 * things: the driver fields, the persisted properties and the table cells the screen fills.
 * Settings that end in a reboot are checked by letting three seconds of looper time pass and
 * counting PowerManager reboots. Sky_ctrl_drv state is static and shared by all tests, so each
 * test sets the fields it depends on instead of relying on their start values.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.host.ShadowUEventObserver;
import com.almero.test.Sky_ctrl_drv;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UsbTestMenuTest {

	/** Opens the 872 menu's row title: UsbTestMenu in that mode. */
	private static Activity usb(String title) throws Exception {
		// Dial, open the menu, tap the row with this title and open the activity that tap started.
		// The assertion below ensures the title reaches the screen as its "param" extra, the value
		// that picks the mode.
		Activity usb = Phone.open(Phone.tap(Phone.open(Phone.dial("872")), title));
		assertEquals(title, usb.getIntent().getStringExtra("param"));
		return usb;
	}

	/**
	 * Drains the main looper after the click, so work the screen posts, such as refreshing its
	 * cells, is done before the test reads any view.
	 */
	private static void click(Activity usb, int id) {
		usb.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances looper time by three seconds so a delayed reboot request gets to run, then returns
	 * how often the shadow PowerManager was told to reboot; the tests expect exactly 1.
	 */
	private static int reboots(Activity usb) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf((PowerManager) usb.getSystemService(Context.POWER_SERVICE)).getTimesRebooted();
	}

	@Test
	public void factoryModeControlShowsTheUsbStateAndSwitchesFactoryMode() throws Exception {
		// With factory mode 0 and driver mode 1, the screen is expected to show OFF and MTP_MODE
		// in both mode cells.
		Sky_ctrl_drv.usbFactoryMode = 0;
		Sky_ctrl_drv.usbMode = 1;
		ListView rows = (ListView) Phone.open(Phone.dial("872")).findViewById(android.R.id.list);
		assertEquals(6, rows.getCount());
		Activity usb = usb("FactoryMode Control");
		assertEquals("USB STATUS", text(usb, R.id.TextView01));
		assertEquals("KOR", text(usb, R.id.table_data0));
		assertEquals("MTP_MODE", text(usb, R.id.table_data2));
		assertEquals("MTP_MODE", text(usb, R.id.table_data3));
		assertEquals("mtp", text(usb, R.id.table_data5));
		assertEquals("OFF", text(usb, R.id.table_data4));
		// From 0 the button writes 1 to the driver and the cell reads ON; the button label flips
		// to OFF, naming the next action rather than the state.
		click(usb, R.id.Button04);
		assertEquals(1, Sky_ctrl_drv.usbFactoryMode);
		assertEquals("ON", text(usb, R.id.table_data4));
		assertEquals("OFF", text(usb, R.id.Button04));
	}

	@Test
	public void theUsbStateTableFollowsTheUevents() throws Exception {
		Activity usb = usb("FieldTest Control");
		// Uevents are told apart by DEVPATH. The state property is set before the CONFIGURED
		// event, so mtp,adb is already in place when that event comes in.
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/android_usb/android0", "USB_CABLE=CONNECT");
		ShadowUEventObserver.send("DEVPATH=/devices/msm_dwc3/dwc3", "DWC3_STATE=DWC3_LINK_STATE_U0");
		SystemProperties.set("sys.usb.state", "mtp,adb");
		ShadowUEventObserver.send("DEVPATH=/devices/virtual/android_usb/android0", "USB_STATE=CONFIGURED");
		// Drain what the observer posted so the cells are updated before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CONNECT", text(usb, R.id.table_data8));
		// The DWC3 link state U0 is shown as SS_STATE_U0.
		assertEquals("SS_STATE_U0", text(usb, R.id.table_data10));
		assertEquals("mtp,adb", text(usb, R.id.table_data6));
	}

	@Test
	public void fieldTestControlSetsTheFieldMode() throws Exception {
		Activity usb = usb("FieldTest Control");
		// PC mode is the radio button checked when the screen opens.
		assertTrue(((RadioButton) usb.findViewById(R.id.RadioButton02)).isChecked());
		// Field mode writes field_mode and sets driver mode 5; PC mode below writes pc_mode and
		// sets mode 0.
		click(usb, R.id.RadioButton01);
		assertEquals("field_mode", SystemProperties.get("persist.almero.usb.default"));
		assertEquals(5, Sky_ctrl_drv.usbMode);
		assertEquals("FIELD_MODE", text(usb, R.id.table_data2));
		assertEquals("FIELD_MODE", text(usb, R.id.table_data3));
		click(usb, R.id.RadioButton02);
		assertEquals("pc_mode", SystemProperties.get("persist.almero.usb.default"));
		assertEquals(0, Sky_ctrl_drv.usbMode);
	}

	@Test
	public void carrierControlWritesTheCarrierAndReboots() throws Exception {
		Activity usb = usb("Carrier Control");
		// RadioButton01 is checked on open; RadioButton03 stores atnt, which the table shows as
		// AT&T.
		assertTrue(((RadioButton) usb.findViewById(R.id.RadioButton01)).isChecked());
		click(usb, R.id.RadioButton03);
		assertEquals("atnt", SystemProperties.get("persist.almero.usb.carrier"));
		assertEquals("AT&T", text(usb, R.id.table_data0));
		assertEquals(1, reboots(usb));
	}

	@Test
	public void cdfreeControlSwitchesCdfreeAndReboots() throws Exception {
		Activity usb = usb("CDFree Control");
		// While cdfree is off the button reads ON; pressing it stores "true" and then a single
		// reboot follows.
		assertEquals("ON", text(usb, R.id.Button04));
		click(usb, R.id.Button04);
		assertEquals("true", SystemProperties.get("persist.almero.usb.cdfree"));
		assertEquals("ON", text(usb, R.id.table_data1));
		assertEquals(1, reboots(usb));
	}

	@Test
	public void dmMsgControlWritesTheQxdmMask() throws Exception {
		Activity usb = usb("DM MSG Control");
		assertTrue(((RadioButton) usb.findViewById(R.id.RadioButton02)).isChecked());
		click(usb, R.id.RadioButton01);
		// RadioButton02 is the default; RadioButton01 stores the mask "1".
		assertEquals("1", SystemProperties.get("persist.almero.usb.qxdm_mask"));
	}

	@Test
	public void rndisDiagControlWritesTheExtraConfigAndShowsItBack() throws Exception {
		Activity usb = usb("RNDIS Diag Control");
		assertEquals("Not set", text(usb, R.id.table_data9));
		// Button04 toggles persist.sys.usb.config.extra between diag and unset; once unset, the
		// cell shows Not set again and the button is back to ON.
		click(usb, R.id.Button04);
		assertEquals("diag", SystemProperties.get("persist.sys.usb.config.extra"));
		assertEquals("diag", text(usb, R.id.table_data9));
		click(usb, R.id.Button04);
		assertEquals("Not set", text(usb, R.id.table_data9));
		assertEquals("ON", text(usb, R.id.Button04));
	}

	@Test
	public void defaultModeControlOfAnEngBuildSetsTheDefaultMode() throws Exception {
		// ro.build.type is overridden to eng before the screen is opened, and the screen reads
		// that value.
		ShadowSystemProperties.override("ro.build.type", "eng");
		Activity usb = usb("DefaultMode Control");
		assertTrue(((RadioButton) usb.findViewById(R.id.RadioButton02)).isChecked());
		click(usb, R.id.RadioButton05);
		assertEquals("charge_mode", SystemProperties.get("persist.almero.usb.default"));
		assertEquals("CHARGE_MODE", text(usb, R.id.table_data2));
	}

	@Test
	public void usbModeControlOfAnEngBuildChangesTheCurrentMode() throws Exception {
		ShadowSystemProperties.override("ro.build.type", "eng");
		Activity usb = usb("UsbMode Control");
		((EditText) usb.findViewById(R.id.EditText02)).setText("2");
		click(usb, R.id.Button03);
		assertEquals(2, Sky_ctrl_drv.usbMode);
		assertEquals("PTP_MODE", text(usb, R.id.table_data3));
		((EditText) usb.findViewById(R.id.EditText02)).setText("9");
		click(usb, R.id.Button03);
		assertEquals(2, Sky_ctrl_drv.usbMode);
		assertEquals("Not_Supported mode", text(usb, R.id.table_data3));
	}

	@Test
	public void usb2PhyControlWritesTuningOnlyWhileConnected() throws Exception {
		ShadowSystemProperties.override("ro.build.type", "eng");
		// Slot 0 of usb3DebugMask holds the connection state. While it is DISCONNECTED, a typed
		// value is refused and the field is reset to Not Set.
		Sky_ctrl_drv.usb3DebugMask[0] = "DISCONNECTED";
		Activity usb = usb("USB2 PHY Control");
		((EditText) usb.findViewById(R.id.EditText01)).setText("5");
		click(usb, R.id.Button03);
		assertEquals("Not Set", text(usb, R.id.EditText01));
		Sky_ctrl_drv.usb3DebugMask[0] = "CONFIGURED";
		((EditText) usb.findViewById(R.id.EditText01)).setText("5");
		click(usb, R.id.Button03);
		// Once CONFIGURED, the value lands in slot 3 and stays in the field; Button02 then sets
		// slot 1 to 1, shown as LOG ON.
		assertEquals("5", Sky_ctrl_drv.usb3DebugMask[3]);
		assertEquals("5", text(usb, R.id.EditText01));
		click(usb, R.id.Button02);
		assertEquals("1", Sky_ctrl_drv.usb3DebugMask[1]);
		assertEquals("LOG ON", text(usb, R.id.table_data11));
		// The array is static, so the connection state is put back for the tests that follow.
		Sky_ctrl_drv.usb3DebugMask[0] = "DISCONNECTED";
	}

	@Test
	public void usb3ControlsOfEf59k() throws Exception {
		ShadowSystemProperties.override("ro.build.type", "eng");
		// The ef59k model is chosen before any USB3 row is opened.
		Phone.model("ef59k");
		Sky_ctrl_drv.usb3DebugMask[0] = "CONNECTED";
		Activity phy = usb("USB3 PHY Control");
		((EditText) phy.findViewById(R.id.EditText04)).setText("3");
		click(phy, R.id.Button06);
		// The USB3 PHY value typed in EditText04 goes to slot 10.
		assertEquals("3", Sky_ctrl_drv.usb3DebugMask[10]);
		Sky_ctrl_drv.usb3DebugMask[0] = "DISCONNECTED";
		// With slot 11 at U1, Button04 on the link screen copies it into table_data12.
		Sky_ctrl_drv.usb3DebugMask[11] = "U1";
		Activity link = usb("USB3 Link state change");
		click(link, R.id.Button04);
		assertEquals("U1", text(link, R.id.table_data12));
		click(usb("USB2/3 Mode change"), R.id.RadioButton02);
		assertEquals("0", SystemProperties.get("persist.almero.usb.version"));
		// A freshly opened screen shows RadioButton02 checked after version 0 was stored.
		assertTrue(((RadioButton) usb("USB2/3 Mode change").findViewById(R.id.RadioButton02)).isChecked());
		// smartDm is zeroed first, so the 1 written by RadioButton01 is seen as a change.
		Sky_ctrl_drv.smartDm = 0;
		click(usb("SMART DM Control"), R.id.RadioButton01);
		assertEquals(1, Sky_ctrl_drv.smartDm);
	}
}
