/*
 * Covers the external-device screens reached by dialled codes. Each screen reads static fields on
 * host classes, so every test sets those fields before opening it and puts back any state a later
 * test could trip over. The detect-count screens show a counter and reset it. The card-status
 * screen turns a status code into PASS or FAIL text and records a value read back with Phone.nand.
 * The SD card screen writes and removes a file on the second storage. The history screen shows
 * stored lines or one of two fallback messages.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.almero.framework.AlmeroEnvironment;
import com.almero.host.HostMediaStore;
import com.almero.test.ExtStorageTest;
import com.almero.test.Sky_ctrl_drv;
import com.almero.test.Sky_dload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** SDCard & USIM, the USIM check, the SD card test and the download history. */
@RunWith(RobolectricTestRunner.class)
public class ExtDeviceScreensTest {

	/**
	 * Dials the code, taps SDCard & USIM, then taps row on that submenu and opens the screen it
	 * starts.
	 */
	private static Activity sdCardAndUsim(String row) throws Exception {
		return Phone.open(Phone.tap(Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "SDCard & USIM")), row));
	}

	@Test
	public void sdCardDetectCountShowsAndResetsTheCounts() throws Exception {
		// Index 0 is shown as eMMC and index 1 as MicroSD in the dialog text.
		ExtStorageTest.detectionCounts[0] = 2;
		ExtStorageTest.detectionCounts[1] = 9;
		Activity screen = sdCardAndUsim("SD Card Detect Count");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("eMMC:2, MicroSD:9", shadowOf(dialog).getMessage());
		// The positive button resets both counts and finishes the screen; idling lets the posted
		// click handling run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Summing the two counts checks both reset to zero in one assertion.
		assertEquals(0, ExtStorageTest.detectionCounts[0] + ExtStorageTest.detectionCounts[1]);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void uimDetectCountShowsAndResetsTheCount() throws Exception {
		Sky_ctrl_drv.uimDetectCount = 6;
		Activity screen = sdCardAndUsim("UIM Detect Count");
		assertEquals("UIM Detect Count : 6", text(screen, R.id.text_cnt));
		// Reset updates the field and the label together, so no idle is needed before reading
		// them.
		screen.findViewById(R.id.btn_reset).performClick();
		assertEquals("UIM Detect Count : 0", text(screen, R.id.text_cnt));
		assertEquals(0, Sky_ctrl_drv.uimDetectCount);
	}

	@Test
	public void usimCheckShowsItsResult() throws Exception {
		// Status 1 passes: the text shows PASS with the raw code, and Phone.nand(7) then reads 1.
		Sky_ctrl_drv.uimStatus = 1;
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "USIM"));
		assertEquals("USIM status : PASS 1", text(screen, R.id.resultTview));
		assertEquals(1, Phone.nand(7));
	}

	@Test
	public void usimCheckFailsOnACardFaultAndAnRpcError() throws Exception {
		// Any other code such as 7 fails with red text. 0xff gets its own RPC-error message with
		// no code, and after it Phone.nand(7) reads 0.
		Sky_ctrl_drv.uimStatus = 7;
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "USIM"));
		assertEquals("USIM status : FAIL 7", text(screen, R.id.resultTview));
		assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.resultTview)).getCurrentTextColor());
		Sky_ctrl_drv.uimStatus = 0xff;
		screen = Phone.open(Phone.tap(Phone.open(Phone.dial("4648")), "USIM"));
		assertEquals("FAIL : RPC Error!!!", text(screen, R.id.resultTview));
		assertEquals(0, Phone.nand(7));
	}

	/** The intent that the 4649 "Function2" menu's row SDCard gives. */
	private static Activity sdCardTest() throws Exception {
		// The screen is started by class name with LoopBack 0, the same extra the Function2 row
		// passes.
		return Phone.open(new Intent().setClassName("com.almero.app.test_menu",
				"com.almero.app.test_menu.apps.SDCardTest").putExtra("LoopBack", 0));
	}

	@Test
	public void sdCardTestWritesAndRemovesAFileOnTheSecondStorage() throws Exception {
		// The second storage must be reported mounted and its directory must exist before the
		// screen can write there.
		AlmeroEnvironment.secondStorageState = Environment.MEDIA_MOUNTED;
		AlmeroEnvironment.get2ndExternalStorageDirectory().mkdirs();
		HostMediaStore.install();
		Activity screen = sdCardTest();
		assertEquals("Mount : Ok", text(screen, R.id.Textview1));
		assertEquals("Total Size : 8.59 GB", text(screen, R.id.Textview2));
		assertEquals("Write : Ok", text(screen, R.id.Textview4));
		assertEquals("Remove : Ok", text(screen, R.id.Textview7));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A full pass also finishes with RESULT_OK and leaves Phone.nand(6) at 1.
		assertEquals(1, Phone.nand(6));
	}

	@Test
	public void sdCardTestFailsWithoutACard() throws Exception {
		// The state is put back right after opening, since the screen has already read it and the
		// static field would leak into later tests.
		AlmeroEnvironment.secondStorageState = Environment.MEDIA_REMOVED;
		Activity screen = sdCardTest();
		AlmeroEnvironment.secondStorageState = Environment.MEDIA_MOUNTED;
		assertEquals("Mount : Fail", text(screen, R.id.Textview1));
		// Even with the mount failing, the unmount step still reports Ok and the screen cancels.
		assertEquals("Unmount : Ok", text(screen, R.id.Textview8));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void skyFotaRowShowsTheDownloadHistory() throws Exception {
		// With historyState 0 the stored lines are shown joined in insertion order, each keeping
		// its own newline.
		Sky_dload.historyState = 0;
		Sky_dload.history.clear();
		Sky_dload.history.add("2014-03-02 S0830123\n");
		Sky_dload.history.add("2014-05-11 S0830140\n");
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("76638")), "SKY FOTA Test"));
		assertEquals("2014-03-02 S0830123\n2014-05-11 S0830140\n", text(screen, R.id.text_cnt));
		// An empty history under state 0 gives the error-or-empty message.
		Sky_dload.history.clear();
		screen = Phone.open(Phone.tap(Phone.open(Phone.dial("76638")), "SKY FOTA Test"));
		assertEquals("Error or Empty.", text(screen, R.id.text_cnt));
		// State -1 gives a different message whatever the list holds, and it is reset after
		// opening so later tests see 0.
		Sky_dload.historyState = -1;
		screen = Phone.open(Phone.tap(Phone.open(Phone.dial("76638")), "SKY FOTA Test"));
		Sky_dload.historyState = 0;
		assertEquals("This phone is SMT version.", text(screen, R.id.text_cnt));
	}
}
