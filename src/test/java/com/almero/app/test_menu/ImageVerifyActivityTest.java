/*
 * Tests the Image Verify screen of the 8378522 menu from loading to saving the failure list. The
 * screen's private mXmlParser is swapped by reflection for a subclass that records the path it is
 * asked for and parses a local list in its place. That list holds two real files and a bin entry.
 * Compare runs on a thread and ends in a result dialog. Row colours are read from each row view's
 * background: black before a compare, red for a failure, and blue for the tapped row.
 */
package com.almero.app.test_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.apps.ImageVerifyActivity;
import com.almero.app.test_menu.apps.ImageVerifyData;
import com.almero.app.test_menu.apps.ImageVerifyXmlParser;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Image Verify. The phone's list is /system/md5_list.xml; here the parser reads a list in its place. */
@RunWith(RobolectricTestRunner.class)
public class ImageVerifyActivityTest {

	/**
	 * Builds a fresh row view through the adapter and returns its background colour. The row's
	 * background must be a ColorDrawable for the cast to hold.
	 */
	private static int colour(ListView list, int position) {
		return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
	}

	@Test
	public void compareColoursTheEntriesAndSavesTheFailures() throws Exception {
		Activity screen = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "Image Verify"));
		File dir = screen.getFilesDir();
		File good = new File(dir, "good.bin");
		File bad = new File(dir, "bad.bin");
		Files.write(good.toPath(), "test".getBytes());
		Files.write(bad.toPath(), "tset".getBytes());
		final File md5List = new File(dir, "md5_list.xml");
		try (FileWriter out = new FileWriter(md5List)) {
			out.write("<resource>"
					+ "<item type=\"file\"><name>" + good + "</name><md5>098F6BCD4621D373CADE4E832627B4F6</md5></item>"
					+ "<item type=\"file\"><name>" + bad + "</name><md5>098f6bcd4621d373cade4e832627b4f6</md5></item>"
					+ "<item type=\"bin\"><name>boot.img</name><md5>0123</md5><size>4096</size></item>"
					+ "</resource>");
		}
		final ArrayList<String> asked = new ArrayList<String>();
		// The field is private, so reflection is needed to replace it before Load is tapped.
		Field parser = ImageVerifyActivity.class.getDeclaredField("mXmlParser");
		parser.setAccessible(true);
		parser.set(screen, new ImageVerifyXmlParser() {
			@Override
			public ArrayList<ImageVerifyData> parsingXml(String path) {
				asked.add(path);
				// Parses the test's own list whatever path was asked for. The asked path is still
				// recorded so the test can check that the screen wants /system/md5_list.xml.
				return super.parsingXml(md5List.getPath());
			}
		});

		screen.findViewById(R.id.load).performClick();
		assertEquals("/system/md5_list.xml", asked.get(0));
		ListView list = screen.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		// Before a compare, a row is drawn black.
		assertEquals(Color.BLACK, colour(list, 1));
		screen.findViewById(R.id.compare).performClick();
		// Compare stays disabled until its thread reports. The loop waits up to 500 rounds of 10
		// ms, about 5 s, for the result dialog, idling the looper so the thread's posts reach the
		// UI.
		assertFalse("Compare waits for its thread", screen.findViewById(R.id.compare).isEnabled());
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen.findViewById(R.id.compare).isEnabled());
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		// The result dialog's title gives the number of failures.
		assertEquals("2 failure", shadowOf(result).getTitle());
		assertEquals(Color.RED, colour(list, 0));
		assertEquals(Color.RED, colour(list, 1));

		// A tapped row is painted blue, and its item map holds the file path under "name".
		list.performItemClick(null, 0, 0);
		assertEquals(Color.BLUE, colour(list, 0));
		assertEquals(good.getPath(), ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("name"));

		// The negative button saves the failures to md5_result_fail.xml on external storage. The
		// bad file and the bin entry must be in it, and the good file must not.
		result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String saved = new String(Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "md5_result_fail.xml").toPath()));
		assertTrue(saved, saved.contains("<name>" + bad + "</name>"));
		assertTrue(saved, saved.contains("<name>boot.img</name>"));
		assertTrue(saved, !saved.contains("good.bin"));

		// Row 1's detail dialog is opened and cancelled, then Back is pressed, and the row is
		// tapped again. The reopened dialog must still show the list's md5 value "0123" for that
		// entry.
		list.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().cancel();
		Phone.key(screen, KeyEvent.KEYCODE_BACK);
		list.performItemClick(null, 1, 0);
		assertEquals("XML to : 0123", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_text_xml))
				.getText().toString());
	}
}
