/*
 * Drives the NFC screens of the dialed test menu with tags built in the test and with clock steps
 * on the main looper. Tags reach each screen through newIntent, the way a discovered tag arrives.
 * The screens under NFC Test are opened from a context menu shown by a long press. The adapter's
 * static fields set the chip replies, so a test that changes them sets them back. The NFC 4648
 * screens are checked for result codes, for finishing and for their Phone.nand values.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroNfcAdapter;
import com.almero.framework.PhoneLog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

	private static Intent tag(int... techs) {
		// Builds a tech-discovered intent with a tag of id bytes 4,3,2,1, the given technologies,
		// no per-technology extras and handle 7, which the repeat-mode test expects in the close
		// log.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG,
				new Tag(new byte[] { 4, 3, 2, 1 }, techs, new Bundle[techs.length], 7, 0, null));
	}

	private static ActivityController<NfcControlTest> nfcTest() throws Exception {
		Activity menu = Phone.open(Phone.dial("8378522"));
		// Uses a controller rather than Phone.open so that tests can deliver tags with newIntent.
		return Robolectric.buildActivity(NfcControlTest.class, Phone.tap(menu, "NFC Test")).setup();
	}

	/** Long-presses the screen's menu line and picks a row of its context menu. */
	private static Intent menu(Activity nfc, String title) {
		nfc.findViewById(R.id.contextTview).performLongClick();
		// The long press shows the context menu as an AlertDialog, so its rows are read from that
		// dialog's list view.
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(rows.getAdapter().getItem(i).toString())) {
				rows.performItemClick(null, i, i);
				// The row click only posts the start of the next screen, so the looper is run
				// before the started intent is read.
				shadowOf(Looper.getMainLooper()).idle();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		// Fails the test when no row has the given title, instead of returning null.
		throw new AssertionError("no menu row " + title);
	}

	private static void click(Activity screen, int id) {
		((Button) screen.findViewById(id)).performClick();
		// Idles the main looper so work that the click posts runs before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nfcTestListsTheTechnologiesOfEachTag() throws Exception {
		ActivityController<NfcControlTest> nfc = nfcTest();
		assertEquals("Start !!!", text(nfc.get(), R.id.contentTview));
		nfc.newIntent(tag(TagTechnology.NFC_A, TagTechnology.ISO_DEP));
		// Each technology gets its own line, with a trailing newline after the last one as well.
		assertEquals("NfcA\nIsoDep\n", text(nfc.get(), R.id.contentTview));
	}

	@Test
	public void repeatModeClosesTheTagSoItIsReadAgain() throws Exception {
		ActivityController<NfcControlTest> nfc = nfcTest();
		nfc.get().findViewById(R.id.rdoRepeat).performClick();
		nfc.newIntent(tag(TagTechnology.NFC_B));
		// In repeat mode the screen closes the tag on a delay; 600 ms of clock time is enough for
		// the close of handle 7 to be logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(PhoneLog.take().contains("INfcTag.close(7)"));
	}

	@Test
	public void chipInfoRetriesAWakingChipAndShowsAFailure() throws Exception {
		// With the chip set asleep, the screen still shows the info, which is the retry the test
		// name refers to; the comma-separated info is shown one item per line.
		AlmeroNfcAdapter.asleep = true;
		Activity info = Phone.open(menu(nfcTest().get(), "Chip Info"));
		assertEquals("Firmware 1.0\nHardware 1.0\n", text(info, R.id.nfc_info_txt));
		// An empty info string is the failure case, and the finally block puts back the shared
		// static value so later tests see a working chip.
		AlmeroNfcAdapter.chipInfo = "";
		try {
			click(info, R.id.get_info_btn);
			assertEquals("Fail to get Chip Info!!!", text(info, R.id.nfc_info_fail_txt));
		} finally {
			AlmeroNfcAdapter.chipInfo = "Firmware 1.0, Hardware 1.0";
		}
	}

	@Test
	public void readEepromEditsTheAddressList() throws Exception {
		// The address list depends on the model name, and with ef56s the default button loads 12
		// entries.
		ShadowSystemProperties.override("ro.product.sys_name", "ef56s");
		Activity ee = Phone.open(menu(nfcTest().get(), "Read EEPROM"));
		ListView list = (ListView) ee.findViewById(R.id.list);
		click(ee, R.id.default_btn);
		assertEquals(12, list.getCount());
		((EditText) ee.findViewById(R.id.address_edt)).setText("9abc");
		click(ee, R.id.add_btn);
		// Addresses are upper-cased before they are stored, and a new one is appended after the
		// defaults at position 12.
		assertEquals("Added : 9ABC", ShadowToast.getTextOfLatestToast());
		assertEquals("9ABC", list.getItemAtPosition(12));
		list.setItemChecked(0, true);
		click(ee, R.id.remove_btn);
		// Removing the checked first row brings the count back to 12, and "9E74" is then first.
		assertEquals(12, list.getCount());
		assertEquals("9E74", list.getItemAtPosition(0));
	}

	@Test
	public void readEepromKeepsItsListAndRefusesShortAddresses() throws Exception {
		ShadowSystemProperties.override("ro.product.sys_name", "ef56s");
		ActivityController<NfcControlReadEEData> first = Robolectric.buildActivity(NfcControlReadEEData.class,
				menu(nfcTest().get(), "Read EEPROM")).setup();
		((EditText) first.get().findViewById(R.id.address_edt)).setText("9E7");
		click(first.get(), R.id.add_btn);
		// A three-character address is refused with a toast that asks for four characters.
		assertEquals("Fill Address..4bytes (ex : 9E74)", ShadowToast.getTextOfLatestToast());
		((EditText) first.get().findViewById(R.id.address_edt)).setText("9E7D");
		click(first.get(), R.id.add_btn);
		first.pause().stop().destroy();
		// A new instance started with no intent shows only the one address added before, so the
		// list outlives the first screen and the defaults are not loaded again.
		Activity again = Robolectric.buildActivity(NfcControlReadEEData.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		assertEquals("9E7D", list.getItemAtPosition(0));
	}

	@Test
	public void usermodeLogTogglesTheChipsLog() throws Exception {
		Activity log = Phone.open(menu(nfcTest().get(), "Usermode Log"));
		assertEquals("Start Log", text(log, R.id.set_log_btn));
		click(log, R.id.set_log_btn);
		assertEquals("Stop Log", text(log, R.id.set_log_btn));
		// The button flips the adapter's static userLog flag, and the label follows it.
		assertTrue(AlmeroNfcAdapter.userLog);
		log = Phone.open(menu(nfcTest().get(), "Usermode Log"));
		// A freshly opened screen reads the flag, so it starts on "Stop Log" while logging is on;
		// the second click turns it back off for later tests.
		assertEquals("Stop Log", text(log, R.id.set_log_btn));
		click(log, R.id.set_log_btn);
		assertEquals("Start Log", text(log, R.id.set_log_btn));
		assertFalse(AlmeroNfcAdapter.userLog);
	}

	/** The intent that the Function lists' rows give. */
	private static Intent row(Class<?> screen) {
		// An explicit intent for the given screen class, used to start a screen without going
		// through the menus.
		return new Intent().setClassName("com.almero.app.test_menu", screen.getName());
	}

	@Test
	public void nfc4648PassesWhenATagIsRead() throws Exception {
		ActivityController<NfcControl4648Test> nfc = Robolectric.buildActivity(NfcControl4648Test.class,
				row(NfcControl4648Test.class)).setup();
		nfc.newIntent(tag(TagTechnology.NFC_F));
		assertEquals("Success", text(nfc.get(), R.id.resultTview));
		// This screen shows the technology name with no trailing newline, unlike NFC Test.
		assertEquals("NfcF", text(nfc.get(), R.id.contentTview));
		assertEquals(1, Phone.nand(31));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After 500 ms the screen has set RESULT_OK and finished.
		assertEquals(Activity.RESULT_OK, shadowOf(nfc.get()).getResultCode());
		assertTrue(nfc.get().isFinishing());
	}

	@Test
	public void nfc4648FailsWhenNoTagComesIn10Seconds() throws Exception {
		Activity nfc = Robolectric.buildActivity(NfcControl4648Test.class, row(NfcControl4648Test.class)).setup()
				.get();
		// No tag comes within 10 seconds, so the screen shows the failure and Phone.nand(31) stays
		// 0; one more second later it finishes with RESULT_CANCELED.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Fail !!!", text(nfc, R.id.resultTview));
		assertEquals(0, Phone.nand(31));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(nfc).getResultCode());
		assertTrue(nfc.isFinishing());
	}

	@Test
	public void nfcPiezoPlaysOnThePiezoAndPassesOnATag() throws Exception {
		// ShadowMediaPlayer can only prepare a data source that has registered media info; this
		// one has 60000 ms of length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/system/media/test/MP3_test_Maple_Road.ogg"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<NfcPiezoControl4648Test> nfc = Robolectric.buildActivity(NfcPiezoControl4648Test.class,
				row(NfcPiezoControl4648Test.class)).setup();
		AudioManager audio = (AudioManager) nfc.get().getSystemService(Context.AUDIO_SERVICE);
		// On open the screen switches audio to the piezo and sets the ring stream to 4 before it
		// starts the player.
		assertEquals("piezo_spk=piezo_on", audio.getParameters("piezo_spk"));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
		// The player is read from the activity's mMediaPlayer field, since the test cannot reach
		// it in any other way.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(nfc.get(), "mMediaPlayer")).isPlaying());
		assertEquals(1, Phone.nand(61));
		nfc.newIntent(tag(TagTechnology.NFC_V));
		assertEquals("Success", text(nfc.get(), R.id.resultTview));
		assertEquals(1, Phone.nand(31));
		// Five seconds after the tag the screen has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(nfc.get().isFinishing());
	}
}
