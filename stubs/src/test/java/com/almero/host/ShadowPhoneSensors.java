package com.almero.host;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The host's sensors. Robolectric's SensorManager holds none; the phone has an accelerometer,
 * magnetic field, orientation, proximity, light and gyroscope sensor and the maker's IR gesture
 * sensor (type 24). Each is there when the app asks for it; its readings come as sensor events
 * from the start or a test.
 */
@Implements(SensorManager.class)
public class ShadowPhoneSensors extends ShadowSensorManager {
	private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
			Sensor.TYPE_ORIENTATION, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_GYROSCOPE,
			24 };
	private static final String[] NAMES = { "Accelerometer", "Magnetic field", "Orientation",
			"Proximity", "Light", "Gyroscope", "IR gesture" };
	/** The accuracy each listener last heard of each sensor (none yet counts as 0, as Android's). */
	private static final Map<SensorEventListener, Map<Sensor, Integer>> heard = new WeakHashMap<>();

	@Implementation
	protected Sensor getDefaultSensor(int type) {
		Sensor sensor = super.getDefaultSensor(type);
		for (int i = 0; sensor == null && i < TYPES.length; i++) {
			if (TYPES[i] == type) {
				sensor = ShadowSensor.newInstance(type);
				Shadow.<ShadowSensor>extract(sensor).setName(NAMES[i]);
				// A sensor joins the manager's list only once asked for here, so getSensorList
				// leaves out sensors a device would list from the start.
				addSensor(sensor);
			}
		}
		return sensor;
	}

	/**
	 * Hands an event to the sensor's listeners as Android does: one that last heard another
	 * accuracy of the sensor (none before its first event) first hears the event's accuracy.
	 */
	@Override
	public void sendSensorEventToListeners(SensorEvent event, Sensor sensor) {
		for (SensorEventListener listener : getListeners()) {
			Map<Sensor, Integer> accuracies = heard.computeIfAbsent(listener, l -> new HashMap<>());
			if (hasListener(listener, sensor) && accuracies.getOrDefault(sensor, 0) != event.accuracy) {
				accuracies.put(sensor, event.accuracy);
				listener.onAccuracyChanged(sensor, event.accuracy);
			}
		}
		super.sendSensorEventToListeners(event, sensor);
	}
}
