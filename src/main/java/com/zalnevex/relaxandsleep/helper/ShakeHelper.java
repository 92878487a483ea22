/*
 * Watches the first accelerometer the device reports and sends a "com.zalnevex.RANDOM_BROADCAST"
 * broadcast through the application context when the readings change fast enough. The constructor
 * picks the sensor, start() registers this object as its listener only when one was found, and
 * stop() unregisters it. onSensorChanged() samples at most once per 100 ms and keeps the previous
 * sample's axes in the last_* fields, so each reading is judged against the one before it.
 */
package com.zalnevex.relaxandsleep.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class ShakeHelper implements SensorEventListener {

	private boolean enabled = false;

	private SensorManager sensorManager;

	private List<Sensor> sensors;

	private Sensor sensor;

	/**
	 * Starting at -1 makes the first event's time gap about the full epoch time, so its force is
	 * near zero even though last_x, last_y and last_z still hold 0.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1;
	private float last_x, last_y, last_z;
	private float current_x, current_y, current_z, currentForce;
	private Activity parent;
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;

	// force above which a shake triggers the broadcast
	private static final int FORCE_THRESHOLD = 2000;

	/**
	 * If the device has no accelerometer, sensor stays null and start() leaves the helper
	 * disabled.
	 */
	public ShakeHelper(Activity parent) {
		this.parent = parent;
		sensorManager = (SensorManager) parent
				.getSystemService(Context.SENSOR_SERVICE);

		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			sensor = sensors.get(0);
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void start() {
		if (sensor != null) {
			this.enabled = true;
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Unregisters and clears the flag even if start() never registered anything.
	 */
	public void stop() {
		sensorManager.unregisterListener(this);
		this.enabled = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			if (event.values.length >= 3) {
				this.currentTime = System.currentTimeMillis();
				// Events less than 100 ms after the last accepted one are dropped without updating
				// any state.
				if ((this.currentTime - lastUpdate) > 100) {
					long diffTime = (currentTime - lastUpdate);
					lastUpdate = currentTime;
					current_x = event.values[SensorManager.DATA_X];
					current_y = event.values[SensorManager.DATA_Y];
					current_z = event.values[SensorManager.DATA_Z];

					// Only the change in the sum of the three axes counts, scaled per millisecond:
					// a sum change of 25 over 110 ms gives 25 / 110 * 10000 ≈ 2273, above 2000, so
					// it broadcasts; a change of 20 gives about 1818 and does not.
					currentForce = Math.abs(current_x + current_y + current_z
							- last_x - last_y - last_z)
							/ diffTime * 10000;

					if (currentForce > FORCE_THRESHOLD) {
						Intent broadcastIntent = new Intent(
								"com.zalnevex.RANDOM_BROADCAST");
						parent.getApplicationContext().sendBroadcast(
								broadcastIntent);
					}

					// Stored after the check, so the next sample is compared with this one whether
					// or not it triggered.
					last_x = current_x;
					last_y = current_y;
					last_z = current_z;

				}
			}

		}

	}

}
