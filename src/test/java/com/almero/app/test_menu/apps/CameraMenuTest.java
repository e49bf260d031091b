/*
 * Checks CameraMenu_PE as opened from the Camera rows of the *#4648 and *#4649 menus and of their
 * Option list. Each row starts its camera part and turns blue once visited, and Back returns a
 * result the parent uses to colour its Camera row. Row taps come from CameraScreensTest.tap, and
 * results are handed to the parent with receiveResult using the intent the parent started.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.apps.CameraScreensTest.camera;
import static com.almero.app.test_menu.apps.CameraScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** CameraMenu_PE, the "Camera" row of the *#4648 and *#4649 menus and of their Option menu. */
@RunWith(RobolectricTestRunner.class)
public class CameraMenuTest {
	/**
	 * Each entry starts with a row title. Longer entries also give the select-sensor and
	 * select-mode extras the camera intent must carry; the Flash rows have neither and open no
	 * screen.
	 */
	private static final String[][] ROWS = { { "Flash" }, { "Movie Flash" },
			{ "Rear Camera", "main", "camera" }, { "Rear Camcorder", "main", "camcorder" },
			{ "Front Camera", "sub", "camera" }, { "Front Camcorder", "sub", "camcorder" } };

	/** The text colour of a menu's row titled so. */
	static int colour(ListActivity menu, String title) {
		// Idles first so colour changes posted to the main thread are applied. A row is matched on
		// the title key of its adapter map, then read from the child at the same index, so every
		// row must be laid out for the index to line up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = menu.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("title"))) {
				return ((TextView) list.getChildAt(i)).getCurrentTextColor();
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Opens the camera menu that a row asked for, tests every row and goes back. */
	static Intent testEveryRow(Intent asked) throws Exception {
		assertEquals(CameraMenu_PE.class.getName(), asked.getComponent().getClassName());
		CameraMenu_PE menu = Phone.open(asked);
		assertEquals(ROWS.length, menu.getListView().getCount());
		for (String[] row : ROWS) {
			// The tap returns an intent for an in-app screen, and that screen in turn starts the
			// vegacamera Camera. The screen is opened only to read this second intent.
			Intent trampoline = tap(menu, row[0]);
			if (row.length > 1) {
				Activity screen = Phone.open(trampoline);
				Intent camera = shadowOf(screen).getNextStartedActivity();
				assertEquals("com.almero.app.vegacamera.Camera", camera.getComponent().getClassName());
				assertEquals(row[1], camera.getStringExtra("select-sensor"));
				assertEquals(row[2], camera.getStringExtra("select-mode"));
			}
			assertEquals(row[0], Color.BLUE, colour(menu, row[0]));
		}
		// Back goes through onKeyDown directly. The menu must answer with RESULT_OK and a result
		// intent, which the caller passes on.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
		return shadowOf(menu).getResultIntent();
	}

	@Test
	public void eachRowTestsItsPartAndTheMainRowPasses() throws Exception {
		CameraScreensTest.installVegaCamera();
		for (String code : new String[] { "4648", "4649" }) {
			ListActivity main = Phone.open(Phone.dial(code));
			Intent asked = tap(main, "Camera");
			Intent result = testEveryRow(asked);
			assertEquals(1, result.getIntExtra("nTestComplete", 0));
			shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
			assertEquals(code, Color.BLUE, colour(main, "Camera"));
		}
		// Once both menus pass, the nand values at 0x21, 0x1C and 0x28 all read 1.
		assertEquals(1, Phone.nand(0x21));
		assertEquals(1, Phone.nand(0x1C));
		assertEquals(1, Phone.nand(0x28));
	}

	@Test
	public void flashRowTogglesTheTorchAndVisitsComeBackMarked() throws Exception {
		ListActivity main = Phone.open(Phone.dial("4648"));
		CameraMenu_PE menu = Phone.open(tap(main, "Camera"));
		// The first Flash tap sets torch mode and the second sets it off; Movie Flash leaves it
		// off.
		tap(menu, "Flash");
		assertEquals("torch", camera(menu).getParameters().get("flash-mode"));
		tap(menu, "Flash");
		assertEquals("off", camera(menu).getParameters().get("flash-mode"));
		tap(menu, "Movie Flash");
		assertEquals("off", camera(menu).getParameters().get("flash-mode"));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent result = shadowOf(menu).getResultIntent();
		// Two rows were visited, so nSelNum is 2 and nTestComplete is 0. Handing this result back
		// and reopening the menu restores the marks: Movie Flash is blue and Rear Camera is not.
		assertEquals(2, result.getIntExtra("nSelNum", 0));
		assertEquals(0, result.getIntExtra("nTestComplete", 1));
		shadowOf(main).receiveResult(menu.getIntent(), Activity.RESULT_OK, result);
		CameraMenu_PE again = Phone.open(tap(main, "Camera"));
		assertEquals(Color.BLUE, colour(again, "Movie Flash"));
		assertNotEquals(Color.BLUE, colour(again, "Rear Camera"));
	}

	@Test
	public void optionCameraRowOnEf63sOpensTheSameMenu() throws Exception {
		CameraScreensTest.installVegaCamera();
		// On ef63s the Option row of *#4648 lists a Camera row too, and it leads to the same menu
		// and result handling.
		Phone.model("ef63s");
		ListActivity option = Phone.open(tap((ListActivity) Phone.open(Phone.dial("4648")), "Option"));
		Intent asked = tap(option, "Camera");
		shadowOf(option).receiveResult(asked, Activity.RESULT_OK, testEveryRow(asked));
		assertEquals(Color.BLUE, colour(option, "Camera"));
	}
}
