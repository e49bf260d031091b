/*
 * Opens each camera screen of the *#8378522 menu and drives it on Robolectric's shadow Camera.
 * Stress capture counts and stores a picture every 8 seconds, and the RF, AF, VT and stress
 * screens preview again when their surface returns. Flash and OIS buttons change camera
 * parameters, and tuning mode hands off to a camera app. Screens are reached by dialling, tapping
 * a row by title and opening the intent it asked for. Time moves with idleFor on the main looper,
 * stored pictures are read back through the media store HostMediaStore installs, and
 * CameraMenuTest reuses these helpers.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.AlmeroCamera;
import com.almero.framework.PhoneLog;
import com.almero.host.HostMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/** The camera screens of the *#8378522 menu. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

	/** Taps the menu row titled so and returns what it asked for. */
	static Intent tap(ListActivity menu, String title) {
		// A row is matched on the title key of its adapter map, and the child at the same index is
		// passed as the clicked view. The result is whatever activity the click started next,
		// which is null if it started none.
		ListView list = menu.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("title"))) {
				list.performItemClick(list.getChildAt(i), i, i);
				return shadowOf(menu).getNextStartedActivity();
			}
		}
		// Reaching this point means no row had the title; the AssertionError fails the calling
		// test.
		throw new AssertionError("no row " + title);
	}

	/** Dials a menu's code and opens the screen that its row titled so asks for. */
	static <T extends Activity> T open(String code, String title) throws Exception {
		return Phone.open(tap((ListActivity) Phone.open(Phone.dial(code)), title));
	}

	static String text(Activity screen, int id) {
		// The id must name a TextView on the screen, or the cast or the call fails.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Camera camera(Activity screen) {
		// Reads the screen's private mCamera field by reflection, so it always gives the Camera
		// the screen holds right now, including one taken again after hideAndShow or a restart.
		return ReflectionHelpers.getField(screen, "mCamera");
	}

	static void elapse(Duration time) {
		// Runs main-looper tasks that fall due within the given time, including ones posted again
		// while it runs.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The phone hides the screen and shows it again: the preview's surface goes and comes back. */
	static void hideAndShow(Activity screen) {
		View surface = screen.findViewById(R.id.SurfaceView01);
		ViewGroup parent = (ViewGroup) surface.getParent();
		// Re-adding at the same index keeps the layout order while the view is detached and then
		// attached again.
		int at = parent.indexOfChild(surface);
		parent.removeView(surface);
		parent.addView(surface, at);
	}

	/** Installs the phone's own camera app, which the camera rows ask for first. */
	static void installVegaCamera() {
		// The application info carries the same package name, so the package manager lists the app
		// as installed.
		PackageInfo camera = new PackageInfo();
		camera.packageName = "com.almero.app.vegacamera";
		camera.applicationInfo = new ApplicationInfo();
		camera.applicationInfo.packageName = camera.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(camera);
	}

	/** The _data paths of the pictures in the media store. */
	static Cursor pictures() {
		// No selection is given, so every image row comes back and getCount is the number stored.
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
	}

	@Test
	public void rearStressStoresAPictureEvery8Seconds() throws Exception {
		HostMediaStore.install();
		Activity screen = open("8378522", "Rear Camera(Stress)");
		assertTrue(shadowOf(camera(screen)).isPreviewing());
		Button start = screen.findViewById(R.id.Button01);
		// Start stores the first picture at once (count 1) and makes the button unclickable. Each
		// 8 seconds adds one more, and after hideAndShow the count goes on: 1, 2, then 3 after 16
		// seconds.
		start.performClick();
		assertFalse(start.isClickable());
		assertEquals("1", text(screen, R.id.TextView01));
		elapse(Duration.ofSeconds(8));
		assertEquals("2", text(screen, R.id.TextView01));
		hideAndShow(screen);
		assertTrue(shadowOf(camera(screen)).isPreviewing());
		elapse(Duration.ofSeconds(8));
		assertEquals("3", text(screen, R.id.TextView01));
		// All three rows point under DCIM/Camera of external storage, and the file behind the
		// first one exists.
		Cursor pictures = pictures();
		assertEquals(3, pictures.getCount());
		pictures.moveToFirst();
		String path = pictures.getString(0);
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/DCIM/Camera/"));
		assertTrue(new File(path).exists());
	}

	@Test
	public void withoutStorageTheStressTestCountsButStoresNothing() throws Exception {
		HostMediaStore.install();
		// With external storage removed the front screen still counts (start plus 16 seconds gives
		// 3), but the media store holds no rows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity screen = open("8378522", "Front Camera(Stress)");
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		screen.findViewById(R.id.Button01).performClick();
		elapse(Duration.ofSeconds(16));
		assertEquals("3", text(screen, R.id.TextView01));
		assertEquals(0, pictures().getCount());
	}

	@Test
	public void rfScreensKeepThePreviewRunningAndFreeTheCameraWhenClosed() throws Exception {
		for (String row : new String[] { "Rear Camera(RF)", "Front Camera(RF)" }) {
			// Phone.start keeps each controller so the screen can be destroyed. The preview
			// survives hideAndShow, destroy logs Camera.release, and the front row runs last, so
			// the last opened id is the front camera.
			ActivityController<Activity> screen = Phone.start(tap(Phone.open(Phone.dial("8378522")), row));
			hideAndShow(screen.get());
			assertTrue(shadowOf(camera(screen.get())).isPreviewing());
			PhoneLog.take();
			screen.pause().stop().destroy();
			assertTrue(row, PhoneLog.take().contains("Camera.release()"));
		}
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void previewScreensTakeTheCameraAgainWhenTheirSurfaceComesBack() throws Exception {
		// Each of these screens must preview again after its surface is removed and re-added.
		for (String row : new String[] { "Rear Camera(AF)", "Front Camera(VT)", "Front Camera(Stress)" }) {
			Activity screen = open("8378522", row);
			hideAndShow(screen);
			assertTrue(row, shadowOf(camera(screen)).isPreviewing());
		}
	}

	@Test
	public void rearAfFocuses() throws Exception {
		Activity screen = open("8378522", "Rear Camera(AF)");
		Button focus = screen.findViewById(R.id.Button01);
		// The button starts labelled Start auto focus, and a click requests auto focus from the
		// camera.
		assertEquals("Start auto focus", focus.getText().toString());
		focus.performClick();
		assertTrue(shadowOf(camera(screen)).hasRequestedAutoFocus());
	}

	@Test
	public void frontVtSnapshotStoresAndAnnouncesThePicture() throws Exception {
		HostMediaStore.install();
		Activity screen = open("8378522", "Front Camera(VT)");
		// The VT preview runs at frame rate 7. Two shots, each followed by an idle, store two
		// pictures. The first broadcast sent is NEW_PICTURE, and the preview is running again
		// afterwards.
		assertEquals("7", camera(screen).getParameters().get("preview-frame-rate"));
		for (int shot = 1; shot <= 2; shot++) {
			screen.findViewById(R.id.Button01).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, pictures().getCount());
		Intent announced = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Camera.ACTION_NEW_PICTURE, announced.getAction());
		assertTrue(shadowOf(camera(screen)).isPreviewing());
	}

	@Test
	public void oisCheckShowsTheDriversReport() throws Exception {
		Phone.model("ef63s");
		// Presets the driver report to PASS with dx 12. The first click shows the running label
		// and processing text.
		AlmeroCamera.oisTestResult = "PASS";
		AlmeroCamera.oisTestDx = "12";
		Activity screen = open("8378522", "Camera OIS");
		Button ois = screen.findViewById(R.id.Button01);
		ois.performClick();
		assertEquals("OIS running", ois.getText().toString());
		assertEquals("processing...", text(screen, R.id.TextView01));
		// Three seconds pass, then the surface is replaced, then seven more seconds pass (ten in
		// all). By then the check call is logged and the report shows PASS, 12 and 0.
		elapse(Duration.ofSeconds(3));
		hideAndShow(screen);
		elapse(Duration.ofSeconds(7));
		assertTrue(PhoneLog.take().contains("Camera.CheckOISRunning()"));
		assertEquals("PASS", text(screen, R.id.TextView01));
		assertEquals("12", text(screen, R.id.TextView02));
		assertEquals("0", text(screen, R.id.TextView03));
		// A second click relabels the button and sets the almero-ois-mode parameter to disable.
		ois.performClick();
		assertEquals("OIS disabled", ois.getText().toString());
		assertEquals("disable", camera(screen).getParameters().get("almero-ois-mode"));
	}

	@Test
	public void flashRepeatsAndForces() throws Exception {
		Activity screen = open("8378522", "Camera Flash");
		// Parameters are fetched once here and read again after each click.
		Camera.Parameters flash = camera(screen).getParameters();
		// Button01 turns the torch on, switches it off after a second and counts 1. Button02
		// forces the torch on, and Button03 turns it off.
		screen.findViewById(R.id.Button01).performClick();
		assertEquals("torch", flash.get("flash-mode"));
		elapse(Duration.ofSeconds(1));
		assertEquals("off", flash.get("flash-mode"));
		assertEquals("1", text(screen, R.id.TextView01));
		screen.findViewById(R.id.Button02).performClick();
		elapse(Duration.ofSeconds(1));
		assertEquals("torch", flash.get("flash-mode"));
		screen.findViewById(R.id.Button03).performClick();
		assertEquals("off", flash.get("flash-mode"));
	}

	@Test
	public void flashTakesTheCameraAgainWhenItComesBack() throws Exception {
		ActivityController<Activity> screen = Phone.start(tap(Phone.open(Phone.dial("8378522")), "Camera Flash"));
		// A full pause, stop and restart cycle must leave Button02 working, so the screen has to
		// hold a usable camera again after it comes back.
		screen.pause().stop().restart().start().resume();
		screen.get().findViewById(R.id.Button02).performClick();
		assertEquals("torch", camera(screen.get()).getParameters().get("flash-mode"));
	}

	@Test
	public void tuningModeAsksForTheVendorCameraElseAnyStillCamera() throws Exception {
		Activity screen = open("8378522", "Camera Tuning Mode");
		// Without vegacamera, the row sends the generic still-image action, the screen finishes,
		// and the nand value at 25 reads 1.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(screen).getNextStartedActivity().getAction());
		assertTrue(screen.isFinishing());
		assertEquals(1, Phone.nand(25));
		// With vegacamera installed, the same row instead sends an explicit intent for its Camera
		// with tuning_mode true.
		installVegaCamera();
		Activity vendor = open("8378522", "Camera Tuning Mode");
		Intent camera = shadowOf(vendor).getNextStartedActivity();
		assertEquals("com.almero.app.vegacamera.Camera", camera.getComponent().getClassName());
		assertTrue(camera.getBooleanExtra("tuning_mode", false));
	}
}
