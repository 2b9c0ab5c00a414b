/*
 * Detects shake gestures from the default accelerometer and reports them through an
 * OnShakeListener. A sample is evaluated only if more than TIME_THRESHOLD ms have passed since the
 * last one; its "speed" is the change in the summed axes scaled per ms. A shake fires after
 * SHAKE_COUNT strong samples with no gap above SHAKE_TIMEOUT, and at least SHAKE_DURATION ms after
 * the previous shake. The force and timeout thresholds are static, so setForce_Time_out changes
 * them for every instance.
 */
package hr.dortera.android.free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class Shake implements SensorEventListener
{
    private static final int SHAKE_COUNT = 4;
    private static final int SHAKE_DURATION = 800;
    private static final int TIME_THRESHOLD = 100;

    private static int FORCE_THRESHOLD = 500;
    private static int SHAKE_TIMEOUT = 500;

    public interface OnShakeListener
    {
        public void onShake();
    }

    /**
     * Static, so each event from any instance overwrites them.
     */
    private static float x,y,z;

    Context context;
    private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private long mLastTime, mLastForce;
    private long mLastShake;
    private int mShakeCount = 0;
    private OnShakeListener mShakeListener;

    public Shake(Context c)
    {

        context = c;
        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public static void setForce_Time_out(int forceX, int timeOutX){

        FORCE_THRESHOLD = forceX;
        SHAKE_TIMEOUT = timeOutX;
    }

    public void setOnShakeListener(OnShakeListener listener)
    {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];

        long now = System.currentTimeMillis();

        // A strong sample older than SHAKE_TIMEOUT breaks the run; mLastForce starts at 0, so the
        // first event always resets the count.
        if ((now - mLastForce) > SHAKE_TIMEOUT) {
            mShakeCount = 0;
        }

        if ((now - mLastTime) > TIME_THRESHOLD)
        {
            long diff = now - mLastTime;
            // Example: a sum change of 5 over 120 ms gives about 417, below the default 500; a
            // change of 10 over 150 ms gives about 667 and counts. On the first event mLastTime is
            // 0, so diff is huge and speed is near 0.
            float speed = Math.abs(x + y + z - mLastX - mLastY - mLastZ) / diff * 10000;
            if (speed > FORCE_THRESHOLD)
            {
                // If the count is reached within SHAKE_DURATION of the last shake, it keeps
                // growing and fires on the next strong sample after that window.
                if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION))
                {
                    mLastShake = now;
                    mShakeCount = 0;
                    if (mShakeListener != null)
                    {
                        mShakeListener.onShake();
                    }
                }
                mLastForce = now;
            }
            mLastTime = now;
            mLastX = x;
            mLastY = y;
            mLastZ = z;


        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}

    /**
     * SENSOR_DELAY_GAME delivers samples faster than the 100 ms TIME_THRESHOLD, which then drops
     * the samples in between.
     */
    public void registerToSensor(){

        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        Log.e("myShake", "Registered");
        Log.e("myShake", String.valueOf(SHAKE_TIMEOUT));
        Log.e("myShake", String.valueOf(FORCE_THRESHOLD));

    }

    public void unRegisterToSensor(){

        mSensorManager.unregisterListener(this);
        Log.e("myShake", "unRegistered");
        Log.e("myShake", String.valueOf(SHAKE_TIMEOUT));
        Log.e("myShake", String.valueOf(FORCE_THRESHOLD));
    }
}
