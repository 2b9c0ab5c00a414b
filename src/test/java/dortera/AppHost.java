/*
 * Builds and starts the recorder and player services, and registers each one's binder with the
 * shadow application so that later bindService calls connect to these instances. Tests call
 * startServices before building an activity and stopServices in teardown. Between those, settle
 * lets the services' threads catch up with the main looper.
 */
package dortera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import dortera.shared.PlayerService;
import dortera.shared.RecorderService;

/**
 * Plays the part of the Android host for the app's services: Robolectric does not create a
 * service on startService or bindService, so the real ones are created and started here and
 * handed to their binds. External storage is mounted, as on a device.
 */
public final class AppHost {

    /**
     * These are null from stopServices until the next startServices; tests reach the live
     * instances and their private fields through them.
     */
    public static RecorderService recorder;
    public static PlayerService player;
    /**
     * Kept so that stopServices can take the services through onDestroy.
     */
    private static ServiceController<RecorderService> recorderController;
    private static ServiceController<PlayerService> playerController;

    public static void startServices() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static map, which would outlive this test's storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start of the service would.
        recorderController = Robolectric.buildService(RecorderService.class).create().startCommand(0, 1);
        playerController = Robolectric.buildService(PlayerService.class).create().startCommand(0, 1);
        recorder = host(recorderController.get());
        player = host(playerController.get());
    }

    /**
     * Stops a take that a test left running (the services' state is static and outlives the
     * test) and destroys both services.
     */
    public static void stopServices() throws RemoteException {
        // Makes a stop without a start, or a second stop, do nothing.
        if (recorder == null) return;
        if (RecorderService.isRecording() || RecorderService.isPaused()) {
            // The message goes through the service's own Messenger binder, the same path a bound
            // client uses.
            new Messenger(recorder.onBind(null)).send(Message.obtain(null, -4));
            // Idling lets the service handle the message before destroy runs.
            shadowOf(Looper.getMainLooper()).idle();
        }
        recorderController.destroy();
        playerController.destroy();
        recorder = null;
        player = null;
    }

    /** Runs the main looper for about the given time, letting the services' threads work. */
    public static void settle(int millis) throws InterruptedException {
        // Works in 20 ms steps: settle(300) idles and sleeps 15 times and then idles once more,
        // while anything under 20, including 0, idles only once.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle delivers whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Service> T host(T service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, service.getClass());
        // Bind calls with an intent for this service class now receive this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
        return service;
    }
}
