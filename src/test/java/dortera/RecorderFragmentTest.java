/*
 * Each test sets the recordings folder and a media duration, and start() then brings up the
 * services and the main activity. A take is recorded with the record button and ended through the
 * stop dialog's save, delete or cancel. The test then inspects the files on the shadow storage,
 * the service's static state or its private recorder. WAV checks read the little-endian size
 * fields of the 44-byte header directly.
 */
package dortera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import dortera.shared.RecorderService;
import dortera.shared.RecordingItem;
import hr.dortera.android.free.R;

/**
 * The recorder tab driving the real RecorderService, and the recordings tab listing what it made.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderFragmentTest {

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        // commit, so the path is stored before the services start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_location_key), folder.getAbsolutePath()).commit();
        // A duration of 1000 ms for every file the list loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServices();
    }

    private MainActivity start() throws Exception {
        AppHost.startServices();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(100);
        return activity;
    }

    /** Records a short take and presses stop; returns with the save dialog open. */
    private void recordAndStop(MainActivity activity) throws Exception {
        activity.findViewById(R.id.buttonRecord).performClick();
        AppHost.settle(100);
        assertTrue(RecorderService.isRecording());
        activity.findViewById(R.id.buttonStop).performClick();
        // Stop leaves the take paused, not finished, with the save dialog waiting for an answer,
        // as the cancel test shows.
        AppHost.settle(40);
    }

    private static int le32(RandomAccessFile f, int offset) throws Exception {
        byte[] b = new byte[4];
        f.seek(offset);
        f.readFully(b);
        // Puts four bytes together least significant first, masking each so that the sign
        // extension of a negative byte cannot reach higher bits; the bytes 0x2C 0x01 0x00 0x00
        // give 300.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    @Test
    public void startShowsBothTabs() throws Exception {
        MainActivity activity = start();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Recorder", pager.getAdapter().getPageTitle(0));
        assertEquals("Recordings", pager.getAdapter().getPageTitle(1));
        assertNotNull(activity.findViewById(R.id.buttonRecord));
        assertNotNull(activity.findViewById(R.id.MyistView));
    }

    @Test
    public void savedWavTakeHasHeaderSizesOfItsLengthAndIsListedOnTop() throws Exception {
        MainActivity activity = start();
        recordAndStop(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.saveandstop).performClick();
        AppHost.settle(300);

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".wav"));
        try (RandomAccessFile wav = new RandomAccessFile(files[0], "r")) {
            long length = wav.length();
            assertTrue(length > 44);
            // The RIFF size at offset 4 is the file length minus the 8 bytes of the tag and the
            // size field itself.
            assertEquals(length - 8, le32(wav, 4));
            // The data size at offset 40 counts only the samples after the 44-byte header.
            assertEquals(length - 44, le32(wav, 40));
        }
        ListView list = activity.findViewById(R.id.MyistView);
        // Newest first, so the new take is at the top.
        assertEquals(files[0].getName(), ((RecordingItem) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void deleteFromTheSaveDialogLeavesNoFile() throws Exception {
        MainActivity activity = start();
        recordAndStop(activity);
        // Delete in the dialog must both end the take and remove the file it was writing.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        AppHost.settle(300);

        assertFalse(RecorderService.isRecording() || RecorderService.isPaused());
        assertEquals(0, folder.listFiles().length);
    }

    @Test
    public void cancelFromTheSaveDialogGoesOnRecording() throws Exception {
        MainActivity activity = start();
        recordAndStop(activity);
        assertTrue(RecorderService.isPaused());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back is tried first, so the cancel below is the only thing that can end the pause.
        dialog.onBackPressed();
        assertTrue("back closed the dialog without an answer", dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        AppHost.settle(100);

        // Cancel resumes the paused take rather than ending it.
        assertTrue(RecorderService.isRecording());
    }

    @Test
    public void loudInputAboveUnitGainIsClippedNotWrapped() throws Exception {
        // The gain is stored before start, so the first take already uses it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.pref_mic_gain_key), 20).commit();
        // 20000 in every 16-bit sample; twice that is beyond the 16-bit range
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Fills whole 16-bit samples only; the i + 1 bound leaves a trailing odd byte
                // untouched.
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2) {
                    // Low byte first, the same little-endian order as the WAV data.
                    audioData[i] = (byte) 0x20;
                    audioData[i + 1] = (byte) 0x4E;
                }
                // Reports every requested byte as read, so the recorder never sees a short read.
                return sizeInBytes;
            }
        });
        MainActivity activity = start();
        recordAndStop(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.saveandstop).performClick();
        AppHost.settle(300);

        try (RandomAccessFile wav = new RandomAccessFile(folder.listFiles()[0], "r")) {
            // More than the 44-byte header plus one 2-byte sample.
            assertTrue(wav.length() > 46);
            wav.seek(44);
            // readShort reads big-endian, so reverseBytes recovers the little-endian sample; a
            // clipped sample reads 32767, while a wrapped one would not.
            assertEquals(Short.MAX_VALUE, Short.reverseBytes(wav.readShort()));
        }
    }

    @Test
    public void aacTakeEndedByTheServicesDestroyReleasesTheMicrophone() throws Exception {
        // Stored before start, so the first take already uses this encoding.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_encoding_format_key), "0").commit();
        MainActivity activity = start();
        activity.findViewById(R.id.buttonRecord).performClick();
        AppHost.settle(100);
        // The private MediaRecorder is taken first, so its state can still be read after the
        // service lets go of it.
        MediaRecorder recorder = ReflectionHelpers.getField(AppHost.recorder, "mediaRecorder");

        // onDestroy is called directly, with no stop click, so the release must come from destroy
        // alone.
        AppHost.recorder.onDestroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aacTakeAfterTheWavDefaultLeavesThePcmPipeline() throws Exception {
        MainActivity activity = start();
        // WAV is in effect before any encoding preference is stored.
        assertTrue(RecorderService.isWavEnabled());
        // The encoding is changed after the services started, so it must be read when recording
        // starts, not kept from startup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_encoding_format_key), "0").commit();
        activity.findViewById(R.id.buttonRecord).performClick();
        AppHost.settle(100);

        assertTrue(RecorderService.isRecording());
        assertFalse(RecorderService.isWavEnabled());
        activity.findViewById(R.id.buttonStop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveandstop).performClick();
        AppHost.settle(200);
        // A stop through the PCM path would have written WAV size fields into the take.
        for (File f : folder.listFiles()) {
            assertNotEquals(44, f.length());
        }
    }

    @Test
    public void interruptedTakeIsPatchedAndReportedOnTheNextStart() throws Exception {
        // Made by hand, because no service has run yet to create the folder.
        folder.mkdirs();
        File wav = new File(folder, "REC_interrupted.wav");
        try (RandomAccessFile f = new RandomAccessFile(wav, "rw")) {
            // Only the RIFF tag is written; setLength gives the file a 44-byte header and 3200
            // bytes of data without writing either size field.
            f.write("RIFF".getBytes());
            f.setLength(44 + 3200);
        }
        // The state and path are planted in these preferences before start, so the start finds
        // them.
        app.getSharedPreferences("hr.dortera.android.free;", 0).edit()
                .putInt("STATE_STRING", -3).putString("CURRENT_PATH", wav.getAbsolutePath()).commit();

        MainActivity activity = start();

        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            // Patched from the file length alone: 3244 bytes gives a RIFF size of 3244 - 8 = 3236
            // and a data size of 3244 - 44 = 3200.
            assertEquals(3200 + 36, le32(f, 4));
            assertEquals(3200, le32(f, 40));
        }
        // The toast ends with the path of the patched file.
        assertEquals(app.getString(R.string.seriveUnStop) + wav.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        // The stored state is 0 after the patch.
        assertEquals(0, app.getSharedPreferences("hr.dortera.android.free;", 0).getInt("STATE_STRING", -3));
    }
}
