/*
 * Covers shake control from two sides. The first test saves a force and a timeout in
 * ShakeSettingActivity, resets ShakeDetector's static thresholds and creates RecorderService. It
 * then reads the detector's private static fields through reflection to see that creation reloaded
 * the saved values. The second test starts a take through the service's Messenger and feeds the
 * shadow sensor manager two bursts of accelerometer events. The first burst must pause the take
 * and the second resume it, each with its own vibration, before the take is stopped.
 */
package dortera.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import hr.dortera.android.free.R;

/**
 * Shake control: the settings screen's values in the recorder's detector, and a shake during a
 * take.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    /**
     * getInt(null) works here only because the field read is static.
     */
    private static int detectorValue(String name) throws Exception {
        Field field = ShakeDetector.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    @Test
    public void savedThresholdsReachTheDetectorAfterAServiceRestart() throws Exception {
        ActivityController<ShakeSettingActivity> screen = Robolectric.buildActivity(ShakeSettingActivity.class).setup();
        ShakeSettingActivity activity = screen.get();
        // Shake control is switched on before the two bars are set. The screen is torn down fully
        // before the service is created.
        activity.findViewById(R.id.EnableShakeLaout).performClick();
        ((SeekBar) activity.findViewById(R.id.seekBarShakeForce)).setProgress(900);
        ((SeekBar) activity.findViewById(R.id.seekBarShakeTimeOut)).setProgress(300);
        screen.pause().stop().destroy();

        // a new process starts with the detector's defaults
        ShakeDetector.setThresholds(500, 500);
        Robolectric.buildService(RecorderService.class).create();
        assertEquals(900, detectorValue("accelerationThreshold"));
        assertEquals(300, detectorValue("timeoutMs"));
    }

    /** Five accelerometer samples 150 ms apart, each far from the one before. */
    private static void shake(ShadowSensorManager sensors, Sensor sensor) throws InterruptedException {
        // The x value alternates 0, 30, 0, 30, 0, so each sample differs from the one before by 30
        // on one axis. The sleeps space the samples in real time, and the final idle runs whatever
        // the detector posted to the main looper.
        for (int i = 0; i < 5; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{i % 2 * 30, 0, 0}).build());
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shakePausesARunningTakeAndResumesAPausedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_location_key),
                new File(Environment.getExternalStorageDirectory(), "Recordings").getAbsolutePath())
                .putBoolean(app.getString(R.string.pref_ready_file_mtp_key), false).commit();
        // The shake switch lives in a separately named preferences file, not the default one that
        // holds the location.
        app.getSharedPreferences("hr.dortera.android.free;", 0).edit()
                .putBoolean(app.getString(R.string.pref_shake_enable_key), true).commit();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
        Messenger recorder = new Messenger(service.get().onBind(null));
        // -3 starts the take, as the isRecording check confirms.
        recorder.send(Message.obtain(null, -3));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecorderService.isRecording());

        shake(sensors, accelerometer);
        assertTrue(RecorderService.isPaused());
        assertFalse(RecorderService.isRecording());
        // The pause must produce a single 50 ms vibration.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());

        // The second burst comes 900 ms later and must resume the take, vibrating with the pattern
        // 0, 50, 100, 30 rather than a single pulse.
        Thread.sleep(900);
        shake(sensors, accelerometer);
        assertTrue(RecorderService.isRecording());
        assertArrayEquals(new long[]{0, 50, 100, 30}, shadowOf(vibrator).getPattern());

        recorder.send(Message.obtain(null, -4));
        // -4 stops the take. The loop polls up to 100 times at 20 ms, about 2 s in all, idling the
        // main looper until the service is neither recording nor paused, and only then destroys
        // it.
        for (int i = 0; i < 100 && (RecorderService.isRecording() || RecorderService.isPaused()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        service.destroy();
    }
}
