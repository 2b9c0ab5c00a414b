/*
 * Records a take through RecorderService with MP3 encoding, in mono and in stereo, and parses the
 * file frame by frame. recordAndCheck writes the preferences and feeds AudioRecord from a source
 * that counts every short it hands out. It starts the services through AppHost and talks to the
 * recorder over a Messenger. The first message registers a reply Messenger, the take's control
 * messages follow, and send() idles the main looper after each one.
 */
package dortera.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import dortera.AppHost;
import hr.dortera.android.free.R;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceMp3Test {

    /** MPEG-2 layer III bit rates (kbit/s) by header index; 16000 Hz, the default rate, is MPEG-2. */
    private static final int[] MPEG2_LAYER3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Messenger service;

    /**
     * A take in MP3 that is paused, resumed and stopped through the recorder's messages is a row of
     * whole MP3 frames at the preferred bit rate: the bytes that encode and flush report are
     * exactly what the file holds, and the frames last as long as the audio that was read.
     */
    @Test
    public void mp3TakeIsWholeFramesAtThePreferredBitRate() throws Exception {
        recordAndCheck(false);
    }

    /** A stereo take reaches the encoder as left and right, so it does not play at half speed. */
    @Test
    public void stereoMp3TakeLastsAsLongAsTheAudioRead() throws Exception {
        recordAndCheck(true);
    }

    private void recordAndCheck(boolean stereo) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_encoding_format_key), "2")
                .putString(context.getString(R.string.pref_mp3_bit_rate_key), "0")
                .putBoolean(context.getString(R.string.pref_stereo_key), stereo)
                .putString(context.getString(R.string.pref_location_key), folder.getRoot().getAbsolutePath())
                .commit();
        // Robolectric's MediaPlayer knows no media of its own, so the isMp3Supported probe would
        // fail; here it plays raw/mp3test as a device does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The source claims every read filled the whole request, so the counter equals the audio
        // handed to the encoder.
        AtomicLong shortsRead = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                shortsRead.addAndGet(sizeInShorts);
                return sizeInShorts;
            }
        });
        AppHost.startServices();
        // the host delivers the recorder fragment's startService
        AppHost.recorder.onStartCommand(null, 0, 1);
        service = new Messenger(AppHost.recorder.onBind(new Intent(context, RecorderService.class)));
        Message register = Message.obtain(null, -1);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        send(register);

        // The sleeps let audio flow while the take runs. awaitWriter is called after -6 and again
        // after the final -4, so the file is complete before it is read.
        send(Message.obtain(null, -3));
        Thread.sleep(300);
        send(Message.obtain(null, -6));
        awaitWriter();
        send(Message.obtain(null, -3));
        Thread.sleep(300);
        send(Message.obtain(null, -4));
        awaitWriter();

        File[] takes = folder.getRoot().listFiles();
        assertEquals(1, takes.length);
        assertTrue(takes[0].getName(), takes[0].getName().startsWith("REC_") && takes[0].getName().endsWith(".mp3"));
        byte[] mp3 = Files.readAllBytes(takes[0].toPath());
        int frames = 0;
        int pos = 0;
        // Walks the file header by header. Each frame must start with the sync bits, declare
        // MPEG-2 layer III and carry bit-rate index 12, which is 128 kbit/s. The channel-mode bits
        // are 11 (single channel) only for the mono take.
        while (pos < mp3.length) {
            assertEquals("frame sync at " + pos, 0xFFE0, ((mp3[pos] & 0xFF) << 8 | mp3[pos + 1] & 0xE0));
            assertEquals("MPEG-2 layer III", 0x12, mp3[pos + 1] & 0x1E);
            int kbps = MPEG2_LAYER3_KBPS[(mp3[pos + 2] & 0xF0) >> 4];
            assertEquals(128, kbps);
            assertEquals("channel mode", stereo, (mp3[pos + 3] & 0xC0) != 0xC0);
            // The frame length is 72000 × kbps / 16000 bytes plus the padding bit: 72000 × 128 /
            // 16000 = 576 bytes, or 577 when padded. Stepping by that length must land exactly on
            // the file's end.
            pos += 72000 * kbps / 16000 + ((mp3[pos + 2] >> 1) & 1);
            frames++;
        }
        assertEquals(mp3.length, pos);
        assertTrue("frames: " + frames, frames > 10);
        // An MPEG-2 layer III frame holds 576 samples a channel; each of the two streams adds at
        // most the encoder's delay and a padded last frame.
        long samplesPerChannel = shortsRead.get() / (stereo ? 2 : 1);
        // In stereo the reads deliver interleaved left and right shorts, so half of them are
        // per-channel samples. The bound allows 2 × 3 × 576 = 3456 extra: with 20000 samples read,
        // frames × 576 must lie between 20000 and 23456.
        long encoded = frames * 576L;
        assertTrue(encoded + " samples in frames for " + samplesPerChannel + " read",
                encoded >= samplesPerChannel && encoded <= samplesPerChannel + 2 * 3 * 576);
    }

    private void send(Message msg) throws Exception {
        service.send(msg);
        // Idling the main looper lets the service's handler process the message before the test's
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the recorder's write loop to close the file. */
    private static void awaitWriter() throws InterruptedException {
        // Joins every thread named "AudioRecorder Thread" and waits at most 10 s for each. If no
        // such thread exists, the method returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AudioRecorder Thread")) {
                thread.join(10000);
            }
        }
    }
}
