/*
 * Runs a GPS check screen. On resume it turns the GPS provider on if it is off, registers a GNSS
 * status callback, sends "delete_aiding_data" and requests location updates every mFixFrequency
 * seconds, and onStop undoes each of these steps. Each fix writes latitude and longitude truncated
 * to seven decimals. Each satellite status update fills the svid and C/N0 arrays and shows the
 * first satellite's value. isForcedEnable records whether this screen turned the provider on, so
 * that onStop turns it off only in that case.
 */
package com.almero.app.test_menu.apps;

import android.app.Activity;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.almero.app.test_menu.R;

import java.util.List;

public class GPSTest extends Activity implements LocationListener {

	/**
	 * Static; set in onResume only when GPS was not among the enabled providers.
	 */
	private static boolean isForcedEnable = false;
	private static List<String> mPrvidersEnabled;

	boolean mStarted;
	boolean mNavigating;

	private LocationManager mLocationManager;
	private LocationProvider mProvider;
	private Location mLastLocation;
	private TextView mLatitudeView;
	private TextView mLongitudeView;
	private TextView mCnoMeasView;

	private int mSvCount;
	private int[] mPrns;
	private float[] mSnrs;
	/**
	 * Seconds between requested updates; 1 gives a 1000 ms interval.
	 */
	private int mFixFrequency = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ---------------------------------------------------------------
		// init conf
		setContentView(R.layout.gps_simple_screen);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mProvider = mLocationManager.getProvider(LocationManager.GPS_PROVIDER);
		if (mProvider == null) {
			Log.e("GpsSimpleTest", "Unable to get GPS_PROVIDER");
			finish();
		}

		// view
		mLatitudeView = (TextView) findViewById(R.id.view_latitude);
		mLongitudeView = (TextView) findViewById(R.id.view_longitude);
		mCnoMeasView = (TextView) findViewById(R.id.view_cno_measure);
		mLatitudeView.setText("0");
		mLongitudeView.setText("0");
		mCnoMeasView.setText("0");
		
		// Keeps the display on while waiting for a fix.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// try force enable location provider - if required
		mPrvidersEnabled = mLocationManager.getProviders(true);
		if (mPrvidersEnabled != null) {
			if (!mPrvidersEnabled.contains(LocationManager.GPS_PROVIDER)) {
				isForcedEnable = true;// 1. init forced state
				Settings.Secure.setLocationProviderEnabled(
					getContentResolver(),// -- android.content.ContentResolver
					LocationManager.GPS_PROVIDER, // --provider
					true);// -- enabled: boolean
			}
		}

		// add listener: onStop removes it, so it is added on each resume
		mLocationManager.registerGnssStatusCallback(getMainExecutor(), mGnssStatusCallback);

		// execute gps test
		mLocationManager.sendExtraCommand(mProvider.getName(),
			"delete_aiding_data", null);
		// Asks the provider to drop its stored aiding data before updates start, so the test
		// begins from that state.
		gpsStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.e("GpsSimpleTest", "onStop: -----------------------> ");

		gpsStop();
		mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);

		// Turns GPS back off only if onResume had turned it on.
		if (isForcedEnable) {
			isForcedEnable = false;

			Settings.Secure.setLocationProviderEnabled(getContentResolver(),
				LocationManager.GPS_PROVIDER, false);
		}
	}

	/**
	 * Truncates rather than rounds. Example: 37.12345678912 with fracLen 7 gives dot 2 and
	 * fracIndex 10, so the result is "37.1234567". Text too short to cut, such as "1.0E-5", is
	 * returned unchanged.
	 */
	private static String doubleToString(double txt, int fracLen) {

		String str = Double.toString(txt);
		int dot = str.indexOf('.');

		if (dot > 0) {
			int fracIndex = dot + fracLen + 1;
			if (fracIndex < str.length()) {
				str = str.substring(0, fracIndex);
			}
		}
		return str;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		mLatitudeView.setText(doubleToString(location.getLatitude(), 7));
		mLongitudeView.setText(doubleToString(location.getLongitude(), 7));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// --------------------------------------------------------------
	// helpers functions
	private void gpsStart() {

		mLocationManager.requestLocationUpdates(mProvider.getName(),
			(mFixFrequency * 1000), 0f, this);
		mStarted = true;

	}

	private void gpsStop() {
		mLocationManager.removeUpdates(this);
		mStarted = false;
	}

	/**
	 * Copies each satellite's svid and C/N0 into parallel arrays at the same index.
	 */
	private void updateStatelliteStatus(GnssStatus newStatus) {

		// The arrays grow to the largest satellite count seen. Later updates reuse them.
		if (mPrns == null || mPrns.length < newStatus.getSatelliteCount()) {
			int len = newStatus.getSatelliteCount();
			mPrns = new int[len];
			mSnrs = new float[len];
		}

		mSvCount = 0;
		// After the loop mSvCount equals the current satellite count; slots past it keep values
		// from earlier, larger updates.
		while (mSvCount < newStatus.getSatelliteCount()) {
			int prn = newStatus.getSvid(mSvCount);

			int prnShift = (1 << (prn - 1));

			mPrns[mSvCount] = prn;
			mSnrs[mSvCount] = newStatus.getCn0DbHz(mSvCount);

			mSvCount++;
		}

		// display only first sat
		if (mSvCount != 0) {
			mCnoMeasView.setText(Float.toString(mSnrs[0]));
		}
	}

	/**
	 * Keeps mNavigating current: true on start, first fix and each status update, false on stop.
	 */
	private final GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onStarted() {

			Log.e("GpsSimpleTest", "onGpsStatusChanged: GPS_EVENT_STARTED ");
			mNavigating = true;
		}

		@Override
		public void onStopped() {

			Log.e("GpsSimpleTest", "onGpsStatusChanged: GPS_EVENT_STOPPED ");
			mNavigating = false;
		}

		// The first fix is also treated as navigating.
		@Override
		public void onFirstFix(int ttffMillis) {
			mNavigating = true;
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {

			Log.e("GpsSimpleTest", "onGpsStatusChanged: GPS_EVENT_SATELLITE_STATUS ");
			updateStatelliteStatus(status);
			mNavigating = true;
		}
	};
}
