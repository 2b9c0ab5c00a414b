package dortera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dortera.shared.PlayerService;
import dortera.shared.RecorderService;

/**
 * Plays the part of the Android host for the app's bound services: Robolectric does not create a
 * service on bindService, so the real ones are created here and handed to every bind.
 */
public final class AppHost {

    public static RecorderService recorder;
    public static PlayerService player;

    public static void startServices() {
        recorder = host(Robolectric.buildService(RecorderService.class).create().get());
        player = host(Robolectric.buildService(PlayerService.class).create().get());
    }

    private static <T extends Service> T host(T service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()),
                service.onBind(new Intent(app, service.getClass())));
        return service;
    }
}
