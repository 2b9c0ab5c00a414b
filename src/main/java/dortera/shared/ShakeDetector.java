/*
 * Detects shakes from accelerometer events, listening between start and stop. Samples are
 * evaluated only when more than 100 ms have passed since the last evaluated one. Four strong
 * samples with no gap longer than the timeout fire the listener, at most once per 800 ms. The
 * thresholds are static, so setThresholds changes them for every instance.
 */
package dortera.shared;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class ShakeDetector implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor accelerometer;
	Context context;

	private ShakeListener listener;

	private static int accelerationThreshold = 500;
	private static int timeoutMs = 500;

	private static float accelX, accelY, accelZ;
	private float prevX = -1, prevY = -1, prevZ = -1;
	private int shakeCount = 0;

	private long lastMovementTime;
	private long lastShakeTime;
	private long lastUpdateTime;

	public interface ShakeListener {
		void onShake();
	}

	public ShakeDetector(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public static void setThresholds(int accelThresh, int timeThresh) {
		accelerationThreshold = accelThresh;
		timeoutMs = timeThresh;
	}

	public void setListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		accelX = sensorEvent.values[0];
		accelY = sensorEvent.values[1];
		accelZ = sensorEvent.values[2];

		long now = System.currentTimeMillis();

		// A pause in strong movement longer than timeoutMs starts the count over.
		if (now - lastMovementTime > timeoutMs) {
			shakeCount = 0;
		}

		long timeFactor = now - lastUpdateTime;
		if (timeFactor > 100) {
			// Compares the sum of the three axes with the previous sum, not each axis separately;
			// the first evaluated sample measures against a zero lastUpdateTime, so its huge
			// timeFactor keeps it from counting with the default threshold.
			float deltaX = accelX + accelY + accelZ - prevX - prevY - prevZ;
			deltaX = Math.abs(deltaX);

			// The change per millisecond is scaled by 10000 and the threshold subtracted: 7.2 over
			// 120 ms gives 600 - 500 = 100 and counts, while 6 over 120 ms gives exactly 0 and
			// does not.
			float val = deltaX / timeFactor * 10000 - accelerationThreshold;
			if (val > 0) {
				if (++shakeCount >= 4) {
					// Within 800 ms of the last shake the count is not reset, so if movement
					// continues, the next strong sample past that window fires at once.
					if (now - lastShakeTime > 800) {
						lastShakeTime = now;
						shakeCount = 0;

						if (listener != null)
							listener.onShake();
					}
				}

				lastMovementTime = now;
			}

			lastUpdateTime = now;
			prevX = accelX;
			prevY = accelY;
			prevZ = accelZ;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void start() {
		sensorManager.registerListener(this,
				accelerometer, SensorManager.SENSOR_DELAY_GAME);
		Log.e("myShake", "Registered");
		Log.e("myShake", timeoutMs + "");
		Log.e("myShake", accelerationThreshold + "");
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		Log.e("myShake", "unRegistered");
		Log.e("myShake", timeoutMs + "");
		Log.e("myShake", accelerationThreshold + "");
	}
}
