/*
 * Robolectric tests of call recording. A CALL_RECORDING broadcast starts CallRecorderService, and
 * either a stop request or an idle phone state ends the call. The finished file must then lie in
 * the recordings folder and, in one test, show in MainActivity's list. setUp points the app's
 * location preference at a fresh temporary folder, so every test counts files from empty.
 * startCall is the shared first step, and CompletingMediaRecorder replaces MediaRecorder's
 * behaviour for every test here.
 */
package hr.dortera.android.free.callrecording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import dortera.AppHost;
import dortera.MainActivity;
import dortera.callrecording.CallRecorderService;
import hr.dortera.android.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallRecordingReceiverTest.CompletingMediaRecorder.class)
public class CallRecordingReceiverTest {

    /** A device's recorder completes its file when stopped; Robolectric's writes none. */
    @Implements(MediaRecorder.class)
    public static class CompletingMediaRecorder extends ShadowMediaRecorder {
        /**
         * It may be written from whatever thread starts the recorder while startCall polls it on
         * the test thread, so it is volatile. Being static, it is reset in setUp.
         */
        static volatile boolean recording;

        @Implementation
        protected void start() {
            super.start();
            recording = true;
        }

        @Implementation
        protected void stop() {
            super.stop();
            // super.stop() runs first so Robolectric's recorder state still advances; then 64 zero
            // bytes go to the output path, so the call leaves a non-empty file. An IOException is
            // rethrown unchecked so a failed write ends the test instead of silently leaving no
            // file.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[64]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File recordings;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        recordings = folder.newFolder("recordings");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_location_key), recordings.getPath()).commit();
        CompletingMediaRecorder.recording = false;
    }

    @Test
    public void startThenStopRequestLeaveOneCallFileThatTheRecordingsTabLists() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<CallRecorderService> call = startCall();
        app.sendBroadcast(request(false));
        idle();
        assertEquals(CallRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        call.destroy();
        // The sleep gives threads ended by destroy time to finish. Any thread named Timer- that
        // was not in the snapshot taken before the call then fails the test, so a java.util.Timer
        // started for the call must be gone by now.
        Thread.sleep(100);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertTrue("left running: " + thread.getName(), before.contains(thread) || !thread.getName().startsWith("Timer-"));
        }

        File[] files = recordings.listFiles();
        assertEquals(1, files.length);
        // The name must begin with the phoneNumber and name extras from request(), joined by
        // underscores, and end in .mp4.
        assertTrue(files[0].getName(), files[0].getName().matches("0911234567_Ana_.+\\.mp4"));

        AppHost.startServices();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.MyistView);
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time, until the list has an adapter with at least one item.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(files[0].getName(), ((dortera.shared.RecordingItem) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void phoneGoingIdleFinishesTheCallFile() throws Exception {
        startCall();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();

        assertEquals(1, recordings.listFiles().length);
    }

    @Test
    public void finishedCallLeavesTheVoiceTakeAndTheRecorderTabAlone() throws Exception {
        File voiceTake = new File(recordings, "Voice 1.wav");
        byte[] voiceBytes = new byte[100];
        // Every byte is zero but one, so overwriting the take with zeros would not match the array
        // checked at the end. Writing the recorder's 64 bytes over it would not match either.
        voiceBytes[4] = 92;
        Files.write(voiceTake.toPath(), voiceBytes);
        app.getSharedPreferences("hr.dortera.android.free;", 0).edit()
                .putString("CURRENT_PATH", voiceTake.getPath()).putInt("STATE_STRING", -4).commit();

        ServiceController<CallRecorderService> call = startCall();
        app.sendBroadcast(request(false));
        idle();
        call.destroy();
        AppHost.startServices();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertArrayEquals(voiceBytes, Files.readAllBytes(voiceTake.toPath()));
        String toast = ShadowToast.getTextOfLatestToast();
        // A null toast passes too; only a latest toast that starts with the seriveUnStop string
        // fails.
        assertTrue(toast, toast == null || !toast.startsWith(app.getString(R.string.seriveUnStop)));
    }

    /** Sends the SDK's start request and runs the service it starts until it records. */
    private ServiceController<CallRecorderService> startCall() throws InterruptedException {
        app.sendBroadcast(request(true));
        idle();
        // The broadcast must have started CallRecorderService. Building the service from that same
        // intent carries its extras into startCommand.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());
        ServiceController<CallRecorderService> call = Robolectric.buildService(CallRecorderService.class, started)
                .create().startCommand(0, 1);
        // Recording may begin after startCommand returns, so this waits up to 100 × 20 ms, about
        // two seconds, for the flag before asserting it.
        for (int i = 0; i < 100 && !CompletingMediaRecorder.recording; i++) {
            Thread.sleep(20);
        }
        assertTrue(CompletingMediaRecorder.recording);
        return call;
    }

    private Intent request(boolean isStart) {
        // setPackage keeps the broadcast inside this app. startCall sends isStart true and the
        // tests send false to end the call.
        return new Intent("com.calldorado.android.intent.CALL_RECORDING").setPackage(app.getPackageName())
                .putExtra("phoneNumber", "0911234567").putExtra("name", "Ana")
                .putExtra("fromCdo", true).putExtra("isStart", isStart);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper. The tests call it after each broadcast so that
        // queued deliveries and posted work have run before they assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
