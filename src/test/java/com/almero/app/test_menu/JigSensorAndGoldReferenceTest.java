/*
 * Registers fake proximity and light sensors with Robolectric's SensorManager and opens the jig
 * Sensor test from the 1199 menu. The test feeds the screen readings and checks the result labels'
 * text and colour, the vibrator, and the detail list of light values. It also checks a debug
 * system property, which reads 288 while the screen runs and 0 after a pause.
 */
package com.almero.app.test_menu;

import static com.almero.app.test_menu.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class JigSensorAndGoldReferenceTest {

	@Test
	public void theJigSensorTestShowsProximityAndLight() throws Exception {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		// Both sensors are added before the screen starts, so they exist when the screen registers
		// its listeners.
		shadowOf(sensors).addSensor(proximity);
		shadowOf(sensors).addSensor(light);
		ActivityController<Activity> test = Phone.start(Phone.tapForResult(Phone.open(Phone.dial("1199")), "Sensor").intent);
		Activity screen = test.get();
		assertEquals("288", SystemProperties.get("sys.sns.debug"));
		// A proximity distance of 0 shows NEAR in blue and turns the vibrator on. A distance of 5
		// shows FAR in red and stops the vibrator.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0, 0, 0 }).build());
		assertResult(screen, R.id.tv_pro_res, "[NEAR]", Color.BLUE);
		assertTrue(shadowOf(screen.getSystemService(Vibrator.class)).isVibrating());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5, 0, 0 }).build());
		assertResult(screen, R.id.tv_pro_res, "[FAR]", Color.RED);
		assertFalse(shadowOf(screen.getSystemService(Vibrator.class)).isVibrating());
		// A light value of 20 shows blue and 31 shows red, and both are printed with one decimal
		// place.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 20, 0, 0 }).build());
		assertResult(screen, R.id.tv_lig_res, "[20.0]", Color.BLUE);
		// Once the detail button has been clicked, the detail view lists the reading sent before
		// the click as well, each as a row of three integers six characters wide.
		screen.findViewById(R.id.btn_detail).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 31, 2, 3 }).build());
		assertResult(screen, R.id.tv_lig_res, "[31.0]", Color.RED);
		assertEquals(String.format("%6d, %6d, %6d  \n%6d, %6d, %6d  \n", 20, 0, 0, 31, 2, 3),
				text(screen, R.id.tv_det_lig_val));
		// Pausing the controller resets sys.sns.debug to 0.
		test.pause();
		assertEquals("0", SystemProperties.get("sys.sns.debug"));
	}

	private static void assertResult(Activity screen, int id, String text, int colour) {
		assertEquals(text, text(screen, id));
		// OR-ing in 0xFF000000 forces full alpha, so the comparison with the opaque Color
		// constants holds even if the label's colour carries a different alpha byte.
		assertEquals(colour, ((TextView) screen.findViewById(id)).getCurrentTextColor() | 0xFF000000);
	}

}
