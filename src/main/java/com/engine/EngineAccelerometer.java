/*
 * Registers itself for the default accelerometer between enable and disable, and turns each
 * reading's three axis values into an accelerometer EngineEvent that it sends through the shared
 * EngineActive.engineActive instance.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands each accelerometer reading to the engine while enabled.
 */
public class EngineAccelerometer implements SensorEventListener {
	private final SensorManager sensorManager;
	private final Sensor accelerometer;

	public EngineAccelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable() {
		// The listener is unregistered from every sensor at once, so a single disable call undoes
		// enable.
		sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		// The type check drops readings from any other sensor this listener might receive.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			EngineActive.engineActive.sendAccelerometer(
					EngineEvent.accelerometer(event.values[0], event.values[1], event.values[2]));
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
