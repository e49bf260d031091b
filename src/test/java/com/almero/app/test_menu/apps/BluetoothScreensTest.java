/*
 * Drives the Bluetooth screens: the DUT screen reached through the Bluetooth Test list of the
 * *#8378522 menu, the LE RF test checkbox, and the automatic Bluetooth4648Test, which passes when
 * discovery finds a device. Adapter and device events are sent as application broadcasts, and the
 * main looper is then idled for a second so receivers and short delayed steps run. Outcomes are
 * read from view text, the shadow result code, PhoneLog entries and the nand value at index 5.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.app.test_menu.TestMenuActivity;
import com.almero.framework.PhoneLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScreensTest {

	/**
	 * idleFor runs not only the pending messages but also those posted for up to 1000 ms ahead.
	 */
	private static void phoneSends(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * Only the new state goes into the ACTION_STATE_CHANGED extra; no previous state is sent.
	 */
	private static void adapterTurns(int state) {
		phoneSends(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	/**
	 * Finds buttons by position: the content's first child holds the button row as its second
	 * child. Any change to the screen's view nesting moves these indexes.
	 */
	private static Button button(Activity activity, int index) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (Button) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getChildAt(index);
	}

	@Test
	public void dutSwitchEnablesDutModeAndMakesTheAdapterDiscoverable() throws Exception {
		PhoneLog.take();
		TestMenuActivity menu = Phone.open(Phone.dial("8378522"));
		Phone.tap(menu.getListView(), "Bluetooth Test");
		BluetoothTest rf = Phone.open(shadowOf(menu).getNextStartedActivity());
		// The first list item, at position 0, opens the DUT screen.
		rf.getListView().performItemClick(null, 0, 0);
		BluetoothDutTest dut = Phone.open(shadowOf(rf).getNextStartedActivity());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// The first button disables itself and switches the adapter on. The STATE_ON broadcast
		// then brings the DUT config call, the discoverable scan mode and the toast, and enables
		// the second button.
		button(dut, 0).performClick();
		assertFalse(button(dut, 0).isEnabled());
		assertTrue(adapter.isEnabled());
		adapterTurns(BluetoothAdapter.STATE_ON);
		assertTrue(PhoneLog.take().contains("BluetoothAdapter.configRFDutTest(true)"));
		assertEquals(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, adapter.getScanMode());
		assertEquals("### Enabeling BT DUT ###", ShadowToast.getTextOfLatestToast());
		assertTrue(button(dut, 1).isEnabled());

		// The second button switches the adapter off, and the STATE_OFF broadcast brings the
		// disabling toast.
		button(dut, 1).performClick();
		assertFalse(adapter.isEnabled());
		adapterTurns(BluetoothAdapter.STATE_OFF);
		assertEquals("### Disabling BT DUT ###", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bleRfTestBoxSwitchesTheModeAndIsRestored() throws Exception {
		BluetoothTest rf = Phone.open(new Intent(RuntimeEnvironment.getApplication(), BluetoothTest.class));
		// The item at position 1 switches LE RF test mode on. A fresh instance then shows the
		// checkbox checked, so the choice outlives the screen.
		rf.getListView().performItemClick(null, 1, 1);
		assertTrue(PhoneLog.take().contains("sky_bt_le_rf_test_mode(true)"));
		rf = Phone.open(new Intent(RuntimeEnvironment.getApplication(), BluetoothTest.class));
		assertTrue(((CheckBoxPreference) rf.findPreference("sub_checkbox")).isChecked());
	}

	/**
	 * Turns the adapter off first so every auto test starts from off. The screen is opened by
	 * explicit class name with available=1.
	 */
	private static Bluetooth4648Test autoTest() throws Exception {
		BluetoothAdapter.getDefaultAdapter().disable();
		return Phone.open(new Intent().setClassName("com.almero.app.test_menu", Bluetooth4648Test.class.getName())
				.putExtra("available", 1));
	}

	@Test
	public void autoTestPassesWhenADeviceIsFound() throws Exception {
		Bluetooth4648Test test = autoTest();
		// Once STATE_ON arrives the screen starts discovery. A single ACTION_FOUND then writes the
		// address and Success, sets RESULT_OK and makes the nand value at 5 read 1.
		adapterTurns(BluetoothAdapter.STATE_ON);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		phoneSends(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		String shown = ((TextView) test.findViewById(R.id.TextView01)).getText().toString();
		assertTrue(shown, shown.endsWith("BT Address : 00:11:22:33:44:55\nFound one more BT Devices.00:11:22:33:44:55\n\n\nSuccess\n"));
		assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
		assertEquals(1, Phone.nand(5));
	}

	@Test
	public void autoTestFailsWhenDiscoveryFindsNothing() throws Exception {
		Bluetooth4648Test test = autoTest();
		adapterTurns(BluetoothAdapter.STATE_ON);
		// DISCOVERY_FINISHED with nothing found ends in Fail and RESULT_CANCELED, and the nand
		// value at 5 stays 0.
		phoneSends(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertTrue(((TextView) test.findViewById(R.id.TextView01)).getText().toString().endsWith("Fail\n"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(test).getResultCode());
		assertEquals(0, Phone.nand(5));
	}

	@Test
	public void autoTestFailsWhenTheAdapterStaysOff() throws Exception {
		Bluetooth4648Test test = autoTest();
		BluetoothAdapter.getDefaultAdapter().disable();
		// No STATE_ON broadcast is ever sent here. After 7 seconds of idle time the screen shows
		// Fail and the nand value stays 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		assertTrue(((TextView) test.findViewById(R.id.TextView01)).getText().toString().endsWith("Fail\n"));
		assertEquals(0, Phone.nand(5));
	}
}
