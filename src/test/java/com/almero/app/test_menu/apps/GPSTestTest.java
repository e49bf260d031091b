/*
 * Drives the GPS screen through Robolectric's location shadow. A fix and a GNSS status are
 * simulated on the LocationManager, and the main looper is idled so the posted callbacks reach the
 * views before the shown texts are checked. The activity is then paused, stopped, restarted and
 * resumed, and a fresh status must still update the signal field, which shows the screen is
 * listening again after coming back.
 */
package com.almero.app.test_menu.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GPSTestTest {

	@Test
	public void showsTheFixesAndTheFirstSatellitesSignalAlsoAfterComingBack() throws Exception {
		// Phone.start returns the controller, which is kept so the lifecycle can be stepped
		// through at the end.
		ActivityController<GPSTest> screen = Phone.start(new Intent().setClassName("com.almero.app.test_menu",
				GPSTest.class.getName()).putExtra("available", 1));
		GPSTest gps = screen.get();
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The expected latitude keeps seven decimals by cutting: 37.123456789 becomes 37.1234567,
		// where rounding would give 37.1234568.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.123456789);
		fix.setLongitude(127.5);
		shadowOf(location).simulateLocation(fix);
		// Each satellite is given as constellation, id, C/N0, elevation, azimuth and flags; the
		// first has C/N0 41.5 and the second 20.
		GnssStatus sky = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 41.5f, 30f, 120f, true, true, true, false, 0f, false, 0f)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 20f, 10f, 40f, true, true, false, false, 0f, false, 0f)
				.build();
		shadowOf(location).simulateGnssStatus(sky);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("37.1234567", ((TextView) gps.findViewById(R.id.view_latitude)).getText().toString());
		assertEquals("127.5", ((TextView) gps.findViewById(R.id.view_longitude)).getText().toString());
		// 41.5 is the first satellite's C/N0, not the second's 20, so the field follows the first
		// entry of the status.
		assertEquals("41.5", ((TextView) gps.findViewById(R.id.view_cno_measure)).getText().toString());
		screen.pause().stop().restart().resume();
		shadowOf(location).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 33f, 30f, 120f, true, true, true, false, 0f, false, 0f)
				.build());
		shadowOf(Looper.getMainLooper()).idle();
		// Only satellite 3 with C/N0 33 is reported after the resume, and the float prints as
		// "33.0".
		assertEquals("33.0", ((TextView) gps.findViewById(R.id.view_cno_measure)).getText().toString());
	}
}
