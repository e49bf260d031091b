/*
 * Checks the sensor screens by feeding events through Robolectric's SensorManager shadow and
 * reading back texts, colours, toasts and stored flags. The SensorTest statics serve as the self
 * test and calibration results that the screens read; a test sets them before it opens a screen,
 * and the fixture puts them back afterwards. Screens are reached through the dial menus. Where
 * results are stored, the screen is paused through its controller, and Phone.nand then reads the
 * flags.
 */
package com.almero.app.test_menu.apps;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import com.almero.app.test_menu.Phone;
import com.almero.app.test_menu.R;
import com.almero.framework.PhoneLog;
import com.almero.test.SensorTest.SensorTest;
import com.almero.test.Sky_access_nand;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {

	/**
	 * Runs both before and after each test, so a fault value set by one test cannot reach the
	 * next.
	 */
	@Before
	@After
	public void healthySensors() {
		SensorTest.gyroSelfTest = 0;
		SensorTest.accelCalibError = 0;
		SensorTest.accelOffset0 = 0;
		SensorTest.accelOffset1 = 0;
		SensorTest.accelOffset2 = 0;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The phone's sensor of that type reports the values, at high accuracy. */
	private static void sense(int type, float... values) {
		// Sends one event to every listener on the default sensor of that type; values a sensor
		// does not use are passed as zeros.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensors.getDefaultSensor(type);
		// Every event carries high accuracy and timestamp 1.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(1).build(), sensor);
	}

	private static int colour(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void sensorTestCodeShowsEachReadingAndTheGyroSelfTest() throws Exception {
		Activity test = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "Sensor Test Code"));
		// (NO) shows before any accelerometer reading has arrived.
		assertEquals("(NO)", text(test, R.id.tv_acc_dev));
		// The gyro self test result shows as a toast once 300 ms have passed.
		idle(300);
		assertEquals("Gyro SelfTest Result=0", ShadowToast.getTextOfLatestToast());
		// Three accelerometer readings are sent; x moves by 0.2 each time while z stays at 9.8.
		for (int i = 0; i < 3; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0.2f * i, 0.1f, 9.8f);
		}
		// A proximity of 0 counts as near and starts the vibrator.
		sense(Sensor.TYPE_PROXIMITY, 0, 0, 0);
		sense(Sensor.TYPE_LIGHT, 12, 0, 0);
		sense(Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0.03f);
		assertEquals("(OK)[PASS]", text(test, R.id.tv_acc_dev) + text(test, R.id.tv_acc_res));
		assertEquals("[NEAR]", text(test, R.id.tv_pro_res));
		assertTrue(shadowOf((Vibrator) test.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals("[12.0]", text(test, R.id.tv_lig_res));
		assertEquals(Color.BLUE, colour(test, R.id.tv_lig_res));
		assertEquals("(OK)[PASS]", text(test, R.id.tv_gyr_dev) + text(test, R.id.tv_gyr_res));
		test.findViewById(R.id.btn_detail).performClick();
		// In the detail view the last accelerometer z shows as given, and gyro z 0.03 shows with
		// four decimals.
		assertEquals("9.8", text(test, R.id.tv_det_acc_z));
		assertEquals("[25,2]12  ", text(test, R.id.tv_det_lig_x));
		assertEquals("0.0300", text(test, R.id.tv_det_gyr_z));
	}

	@Test
	public void sensorTestCodeFailsATiltedPhoneAndAFailedGyro() throws Exception {
		// A self test result of 3 must show (NG) in red.
		SensorTest.gyroSelfTest = 3;
		Activity test = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "Sensor Test Code"));
		idle(300);
		for (int i = 0; i < 3; i++) {
			// x values from 2 to 4 against z at 9.5 count as tilted.
			sense(Sensor.TYPE_ACCELEROMETER, 2.0f + i, 0, 9.5f);
		}
		sense(Sensor.TYPE_GYROSCOPE, 1, 1, 1);
		assertEquals("(NG)[FAIL]", text(test, R.id.tv_acc_dev) + text(test, R.id.tv_acc_res));
		assertEquals("(NG)", text(test, R.id.tv_gyr_dev));
		assertEquals(Color.RED, colour(test, R.id.tv_gyr_dev));
	}

	@Test
	public void gyroRateTestsWarmUpThenAverageTheAxesAgainstTheirRate() throws Exception {
		Activity list = Phone.open(Phone.tap(Phone.open(Phone.dial("8378522")), "GYRO SENSOR"));
		Activity slow = Phone.open(Phone.tap(list, "198dps sensitivity"));
		// Testing one axis disables the all-axes button until its result is in.
		slow.findViewById(R.id.btn_xaxis).performClick();
		assertTrue(!slow.findViewById(R.id.btn_xyz).isEnabled());
		sense(Sensor.TYPE_GYROSCOPE, 0, 0, 0); // the 5 s warm-up takes no samples
		idle(5000);
		// The 501 samples alternate 200 and 210 degrees per second, 251 and 250 of each: the mean
		// 102700 / 501 = 204.99 is 3.530 % above 198, which matches the expected text.
		for (int i = 0; i < 501; i++) {
			sense(Sensor.TYPE_GYROSCOPE, (i % 2 == 0 ? 200 : 210) * 3.14f / 180, 0, 0);
		}
		assertEquals("X-axis sensitivity : 3.530 %", text(slow, R.id.text_xvalue));
		assertEquals("Gyrosensor Test result : PASS", text(slow, R.id.text_gyrotest));
		assertTrue(slow.findViewById(R.id.btn_xyz).isEnabled());
		Activity fast = Phone.open(Phone.tap(list, "468dps sensitivity"));
		fast.findViewById(R.id.btn_xyz).performClick();
		sense(Sensor.TYPE_GYROSCOPE, 0, 0, 0);
		idle(5000);
		for (int i = 0; i < 501; i++) {
			// Z at 400 against a rate of 468 gives (400 - 468) / 468 = -14.530 %, which fails even
			// though x and y sit at the full rate.
			sense(Sensor.TYPE_GYROSCOPE, -468 * 3.14f / 180, 468 * 3.14f / 180, 400 * 3.14f / 180);
		}
		assertEquals("Z-axis sensitivity : -14.530 %", text(fast, R.id.text_zvalue));
		assertEquals("Gyrosensor Test result : FAIL", text(fast, R.id.text_gyrotest));
	}

	@Test
	public void sensor4648PassesEachSensorAndStoresTheResults() throws Exception {
		// Flags 10 to 13 are reset first, so the values read after the pause come from this visit
		// only.
		for (int flag = 10; flag <= 13; flag++) {
			new Sky_access_nand().Access_nand_int_value(0x10007001, flag, 0);
		}
		ActivityController<Activity> screen = Phone.start(Phone.tap(Phone.open(Phone.dial("4648")), "Sensor"));
		Activity test = screen.get();
		for (int i = 0; i < 3; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0.1f * i, 0, 9.8f);
			sense(Sensor.TYPE_MAGNETIC_FIELD, 20, 5, -40);
		}
		// Proximity goes 0 then 5 and light goes 200 then 10; the last value of each is what
		// shows.
		sense(Sensor.TYPE_PROXIMITY, 0, 0, 0);
		sense(Sensor.TYPE_PROXIMITY, 5, 0, 0);
		sense(Sensor.TYPE_LIGHT, 200, 0, 0);
		sense(Sensor.TYPE_LIGHT, 10, 0, 0);
		assertEquals("[10.0]", text(test, R.id.tv_lig_res));
		assertEquals("[PASS]", text(test, R.id.tv_acc_res));
		assertEquals("(OK)[PASS]", text(test, R.id.tv_mag_dev) + text(test, R.id.tv_mag_res));
		assertEquals("[FAR]", text(test, R.id.tv_pro_res));
		// Pausing stores the results: flags 10 to 12 become 1 and flag 13 stays 0.
		screen.pause();
		assertEquals(1, Phone.nand(10));
		assertEquals(1, Phone.nand(11));
		assertEquals(1, Phone.nand(12));
		assertEquals(0, Phone.nand(13));
		// A second visit with no readings rewrites flag 10 to 0 but leaves flag 12 at 1.
		Phone.start(Phone.tap(Phone.open(Phone.dial("4648")), "Sensor")).pause();
		assertEquals(0, Phone.nand(10));
		assertEquals(1, Phone.nand(12));
	}

	@Test
	public void gyroscope4649StoresTheSelfTestAndTheRotationOfEachAxis() throws Exception {
		ActivityController<Activity> screen = Phone.start(Phone.tap(Phone.open(Phone.dial("4649")), "Gyroscope"));
		Activity test = screen.get();
		idle(300);
		assertEquals("Gyro SelfTest Result=0", ShadowToast.getTextOfLatestToast());
		// A zero event comes before any rotation; two readings of (6, -6, 4) then pass y and x but
		// not z.
		sense(Sensor.TYPE_GYROSCOPE, 0, 0, 0);
		sense(Sensor.TYPE_GYROSCOPE, 6, -6, 4);
		sense(Sensor.TYPE_GYROSCOPE, 6, -6, 4);
		assertEquals("(OK)[PASS]", text(test, R.id.tv_gyr_dev) + text(test, R.id.tv_gyr_res));
		assertEquals("(OK)", text(test, R.id.tv_det_gyr2_y));
		assertEquals("(OK)", text(test, R.id.tv_det_gyr2_x));
		assertTrue(!text(test, R.id.tv_det_gyr2_z).equals("(OK)"));
		screen.pause();
		// Pausing stores 1 in flag 9 and 0 in flag 48.
		assertEquals(1, Phone.nand(9));
		assertEquals(0, Phone.nand(48));
	}

	@Test
	public void irGestureCountsEachGestureUntilAllFourDirectionsAndSelfTestsOffTheMainThread() throws Exception {
		ActivityController<Activity> screen = Phone.start(Phone.tap(Phone.open(Phone.dial("4648")), "IR Gesture"));
		Activity test = screen.get();
		for (float gesture : new float[] { 3, 2, 3, 4 }) {
			// Sensor type 24 is sent by number; the first value is the gesture code and the other
			// two stay the same throughout.
			sense(24, gesture, 80, 10);
		}
		assertEquals("[PASS](NG)", text(test, R.id.tv_gesture1_res_0) + text(test, R.id.tv_gesture1_res_1));
		assertEquals(Color.RED, colour(test, R.id.tv_gesture1_res_0));
		// A fifth gesture of 5 shows as DOWN, and the second result turns (OK) once all four
		// directions have been seen.
		sense(24, 5, 80, 10);
		assertEquals("DOWN", text(test, R.id.tv_gesture2_res));
		assertEquals("2", text(test, R.id.tv_left_res));
		assertEquals("5", text(test, R.id.tv_total_res));
		assertEquals("(OK)", text(test, R.id.tv_gesture1_res_1));
		test.findViewById(R.id.btn_gstupdate).performClick();
		assertFalse("the self test runs off the main thread", test.findViewById(R.id.btn_gstupdate).isEnabled());
		// The self test posts its toast from another thread, so the loop sleeps in real time and
		// runs the looper, up to 500 times 10 ms.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertEquals("Gesture Reg Bank Result=0", ShadowToast.getTextOfLatestToast());
		assertTrue(test.findViewById(R.id.btn_gstupdate).isEnabled());
		screen.pause();
		assertEquals(1, Phone.nand(47));
	}

	@Test
	public void accelCalibrationShowsItsResultAndOffsets() throws Exception {
		// The model is set before the screen opens, and the offsets below are what the detail text
		// shows after a calibration.
		Phone.model("ef60s");
		SensorTest.accelOffset0 = 32768;
		SensorTest.accelOffset1 = 65536;
		SensorTest.accelOffset2 = 131072;
		ActivityController<Activity> screen = Phone.start(Phone.tap(Phone.open(Phone.dial("4648")), "Accel Calibration"));
		Activity test = screen.get();
		for (int i = 0; i < 3; i++) {
			sense(Sensor.TYPE_ACCELEROMETER, 0.5f, -0.3f, 9.8f);
		}
		assertEquals("[PASS](OK)", text(test, R.id.tv_accel_res_0) + text(test, R.id.tv_accel_res_1));
		test.findViewById(R.id.btn_calibration).performClick();
		// The calibration result is shown after 300 ms.
		idle(300);
		assertEquals("SUCCESS", text(test, R.id.tv_calibration_result));
		test.findViewById(R.id.btn_detail).performClick();
		assertTrue(text(test, R.id.tv_calibration_detail).contains("X(m/s^2) = 1.0\nY(m/s^2) = 0.5\nZ(m/s^2) = -2.0"));
		// A calibration error of 4 makes the next run show FAIL in red, with the detail giving
		// result -1 and the error.
		SensorTest.accelCalibError = 4;
		test.findViewById(R.id.btn_calibration).performClick();
		idle(300);
		assertEquals("FAIL", text(test, R.id.tv_calibration_result));
		assertEquals(Color.RED, colour(test, R.id.tv_calibration_result));
		assertTrue(text(test, R.id.tv_calibration_detail).contains("Result: -1\nError: 4"));
		screen.pause();
		// Pausing stores 1 in flag 62.
		assertEquals(1, Phone.nand(62));
	}
}
