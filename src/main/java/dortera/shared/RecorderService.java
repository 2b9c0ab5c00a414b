/*
 * Runs a foreground recording service that captures microphone audio in one of two ways. In the
 * first, 16-bit PCM from AudioRecord is written by the service's own thread, either to WAV or
 * through the myLame encoder to MP3. In the second, MediaRecorder records AAC or AMR. Static
 * settings, filled by the setters and applyPreferences, decide the encoder, rate, channels, gain
 * and naming of the next take. startRecording spawns a recorder thread that picks a path, persists
 * it with a started state of -3, and then either loops in writeAudioData or starts MediaRecorder;
 * pause and stop clear the recording flag that ends that loop. A WAV stop patches the header sizes
 * on a separate thread once the writer has finished. The starting and stopping flags keep start
 * and stop requests from overlapping, onStartCommand backs up a take whose persisted state is
 * still -3, and onDestroy backs up a take still running or paused.
 */
package dortera.shared;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import hr.dortera.android.free.R;
import dortera.MainActivity;
import dortera.Util.NotificationChannelHelper;

/**
 * Implements ShakeListener so that onShake can pause a running take or resume a paused one. The
 * bound client and player talk to it only through Messenger messages, identified by negative what
 * codes.
 */
public class RecorderService extends Service implements ShakeDetector.ShakeListener {

    /**
     * Capture source for the PCM and MP3 paths. initAudioRecord creates it for each new take,
     * pause stops it but keeps it so a resume can restart it, and stop releases it.
     */
    private AudioRecord audioRecord;
    /**
     * Sample buffer of the MP3 path, sized to bufferSize samples, which is twice the byte count a
     * WAV pass reads.
     */
    short[] shortBuffer;
    /**
     * Partial wake lock, acquired only by the screen receiver while the screen is off during a
     * take and released when a take ends or the service is destroyed.
     */
    PowerManager.WakeLock        wakeLock;
    PowerManager powerManager;
    /**
     * Created in onCreate on the main thread. Toasts raised from worker threads are posted through
     * it because a Toast needs a thread with a Looper.
     */
    private Handler mainHandler;

    /**
     * Private preference file holding the counter backup, the current path and the take state,
     * kept apart from the default preferences.
     */
    private SharedPreferences sharedPrefs;
    /**
     * Shared editor, renewed in onStartCommand, onDestroy and some reset paths. The recorder
     * thread commits the path and state through it synchronously, so a process that dies mid-take
     * still leaves them behind.
     */
    private SharedPreferences.Editor prefsEditor;

    private MediaRecorder   mediaRecorder;
    /**
     * Result of the last AudioRecord.read: a count of bytes on the WAV path, a count of shorts on
     * the MP3 path, or a negative error code.
     */
    private int sampleLength;

    /**
     * A cancelled Timer cannot schedule again, so startRecording and the MediaRecorder path create
     * fresh ones for each take. The instances made in the constructor only keep these fields
     * non-null before the first take.
     */
    private Timer elapsedTimer;
    private Timer amplitudeTimer;

    /**
     * Filled by setMp3BitRate from a preference code and handed to myLame.init each time an MP3
     * segment starts.
     */
    private static int mp3BitRate = 96;

    byte[] mp3Buffer;

    private ShakeDetector shakeDetector;
    private Vibrator vibrator;

    /**
     * Holds a MediaRecorder.AudioEncoder constant for AAC or AMR, or a negative sentinel for the
     * paths handled by the service's own thread, -1001 being MP3. File naming and every encoder
     * branch switch on it. These settings are static, so they are shared by all instances in the
     * process and can be configured before the service exists.
     */
    private static int      encoderType = -1000; // -1000 4 RAW-PCM
    /**
     * Read only by startMediaRecorder. setEncoder leaves it unchanged for the PCM and MP3 cases.
     */
    private static int      outputFormat;
    /**
     * Applied only to AAC. It stays 0 until setAudioBitRate receives one of its three codes.
     */
    private static int      audioBitRate;
    private static int      channelCount = 1;
    private static int      channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private static int      audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Read at the start of each take by initAudioRecord and writeAudioData, and again whenever
     * writeWaveHeader patches a file. MediaRecorder takes ignore it and use fixed rates.
     */
    private static int      sampleRate = 16000;
    /**
     * onCreate sets it to true, so a setter call made before the service was created does not
     * last.
     */
    public static boolean   notificationEnabled;
    public static boolean   mediaScanEnabled;

    /**
     * Independent of audioFormat: capture is 16-bit in every case, and a value of 8 only makes
     * writeAudioData convert each sample to one unsigned byte.
     */
    private static int      pcmBitsPerSample = 16;
    /**
     * Set by setEncoder, restored by startRecording from encoderType and cleared when a take
     * stops, so each flag marks the encoder of the take in progress or about to start.
     */
    private static boolean  wavEnabled;
    private static boolean  mp3Enabled;

    private static boolean  serviceActive = false;
    /**
     * Polled by the write loops in writeAudioData, so clearing it is how pause and stop end a
     * take's loop. The getters read it without binding.
     */
    private static boolean  recording = false;
    private static boolean  paused = false;

    /**
     * Built in onCreate with the device locale, so month names in timestamp file names follow that
     * locale.
     */
    DateFormat  dateFormat;
    private static boolean  pauseOnCall;
    private static boolean  shakeEnabled;
    private static String recordingName = "";
    /**
     * When true, new takes are named recordingName plus a running counter instead of a timestamp.
     */
    private static Boolean customFileNameSet = false;
    /**
     * One-shot target consumed by renameLastFile after the next stop, then cleared.
     */
    private static String alternativeFileName = "";

    /**
     * Reply channels registered through messages -1 and -11. Each send checks for null, so
     * messages are dropped while nobody is registered.
     */
    private Messenger clientMessenger;
    private Messenger playerMessenger;

    private MediaScannerConnection mediaScanConnection;

    NotificationManager notificationManager;
    SharedPreferences defaultPrefs;

    TelephonyManager telephonyManager;
    /**
     * Its handler takes the looper of the thread that constructs the service, so client commands
     * run there and not on the recorder thread.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Shared by the foreground notification and every later update, so each notify replaces the
     * same notification in place.
     */
    private final int notificationId = 1;

    private final String    logTag          = "RecordServiceLog";
    private final String    prefsName       = "hr.dortera.android.free;";

    /**
     * Empty means no usable location, and startRecording then refuses to start. onCreate
     * overwrites it from preferences only when storage is available.
     */
    private static String   directory = "";
    /**
     * Seconds reported to the client. A pause keeps the value, so a resumed take continues
     * counting; only updateTimer(true) zeroes it.
     */
    int elapsedSeconds = 0;
    /**
     * The preference value divided by ten. The sample loops in writeAudioData show how it is
     * applied.
     */
    private static float    gain = 1;
    /**
     * Set by the write loops on a failed write, then reported and cleared at the end of
     * writeAudioData.
     */
    private boolean         ioFailed = false;
    /**
     * Minimum AudioRecord buffer in bytes from the last initAudioRecord. A resumed take reuses it.
     */
    private int             bufferSize = 0;

    /**
     * Reflects the flag set in onCreate and can be read without binding to the service.
     */
    public static boolean isServiceRunning() {
        return serviceActive;
    }

    public static boolean isRecording() {
        return recording;
    }
    public static boolean isPaused() {
        return paused;
    }

    public static void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public static void setAlternativeFileName(String string) {
        alternativeFileName = string;
    }

    /**
     * The capture format stays 16-bit PCM for every input, and only pcmBitsPerSample changes. Any
     * value other than 8 means 16.
     */
    public static void setBitsPerSample(int bitsPerSample) {
        switch (bitsPerSample) {
            case 8:
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                pcmBitsPerSample = 8;
                break;

            case 16:
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                pcmBitsPerSample = 16;
                break;

            default:
                audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                pcmBitsPerSample = 16;
                break;
        }
    }

    /**
     * Only 1 and 2 are accepted. Other values leave the previous channel count and configuration
     * in place.
     */
    public static void setChannelMode(int channel) {
        switch (channel) {
            case 1:
                channelCount = channel;
                channelConfig = AudioFormat.CHANNEL_IN_MONO;
                break;

            case 2:
                channelCount = channel;
                channelConfig = AudioFormat.CHANNEL_IN_STEREO;
                break;
        }
    }

    public static void setCustomFileName(Boolean custom, String name) {
        customFileNameSet = custom;
        recordingName = name;
    }

    /**
     * An empty string is ignored, so the previous directory stays.
     */
    public static void setDirectory(String dir) {
        if (!dir.equals("")) {
            directory = dir;
        }
    }

    public static void setPauseOnCall(boolean bln) {
        pauseOnCall = bln;
    }

    public static void setNotificationEnabled(boolean bln) {
        notificationEnabled = bln;
    }

    public static void setMediaScanEnabled(boolean bln) {
        mediaScanEnabled = bln;
    }

    public static boolean isMediaScanEnabled() {
        return mediaScanEnabled;
    }

    /**
     * Codes: 1 is PCM/WAV, 2 is MP3, 0 is AAC in MPEG-4, -1 is AMR-NB in 3GP. If a probe fails,
     * PCM and MP3 fall back to AAC. Unknown codes keep the encoder.
     */
    public static void setEncoder(int encoder, Context context) {
        Log.d("share.RecorderService", "SetEncoder: Encoder value is " +encoder );
        // Both flags are cleared first so that only the chosen case can set one. An unknown code
        // therefore keeps encoderType but leaves both flags false.
        wavEnabled = false;
        mp3Enabled = false;
        switch (encoder) {

            case 1:
                // isWavSupported caches its probe in the default preferences, so only the first
                // call creates a MediaPlayer.
                if (isWavSupported(context)) {
                    Log.d("share.RecorderService", "SetEncoder: case 1");
                    // outputFormat is left as it is because the PCM path never uses MediaRecorder.
                    encoderType = -1000;
                    wavEnabled = true;
                } else {
                    Log.d("share.RecorderService", "SetEncoder: Quality downgraded due to phone unsupport.");
                    encoderType = MediaRecorder.AudioEncoder.AAC;
                    outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                }
                break;
            case 2:
                if (isMp3Supported(context)) {
                    Log.d("share.RecorderService", "SetEncoder: mp3 supported");
                    mp3Enabled = true;
                    encoderType = -1001;
                } else {
                    Log.d("share.RecorderService", "SetEncoder: Mp3 not supported");
                    encoderType = MediaRecorder.AudioEncoder.AAC;
                    outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                }
                break;

            case 0:
                Log.d("share.RecorderService", "SetEncoder: 0");
                encoderType = MediaRecorder.AudioEncoder.AAC;
                outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                break;

            case -1:
                Log.d("share.RecorderService", "SetEncoder: -1");
                encoderType = MediaRecorder.AudioEncoder.AMR_NB;
                outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
                break;
        }
    }

    /**
     * Any code other than 1, 0 and -1 keeps the previous bit rate.
     */
    public static void setAudioBitRate(int bitRate) {
        switch (bitRate) {
            case 1:
                audioBitRate = 64000;
                break;

            case 0:
                audioBitRate = 48000;
                break;

            case -1:
                audioBitRate = 24000;
                break;
        }
    }

    /**
     * Unlike setAudioBitRate, an unknown code does not keep the old rate; it falls back to the
     * same rate as code -1.
     */
    public static void setMp3BitRate(int bitRate) {
        switch (bitRate) {
            case 4:
                mp3BitRate = 320;
                break;
            case 3:
                mp3BitRate = 256;
                break;
            case 2:
                mp3BitRate = 192;
                break;
            case 1:
                mp3BitRate = 160;
                break;
            case 0:
                mp3BitRate = 128;
                break;
            case -1:
                mp3BitRate = 96;
                break;
            case -2:
                mp3BitRate = 64;
                break;
            default:
                mp3BitRate = 96;
                break;
        }
    }

    public static boolean isWavEnabled() {
        return wavEnabled;
    }

    /**
     * With the preference default of 10 the gain is 1.0, which the write loops treat as no change.
     * A value of 25 gives 2.5 times amplification, and -20 gives -2, which halves each sample.
     */
    public static void setGain(float g) {
        gain = g/10;
    }

    public static boolean isMp3Enabled() {
        return mp3Enabled;
    }

    public static void setShakeEnabled(boolean bln) {
        shakeEnabled = bln;
    }

    /**
     * Each Timer starts its own background thread. These two only serve until startRecording
     * replaces them.
     */
    public RecorderService() {
        elapsedTimer = new Timer();
        amplitudeTimer = new Timer();
    }

    /**
     * Dispatches client commands by their what code: -3 starts or resumes, -4 stops, -6 pauses and
     * -100 stops the service itself.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: // register client
                    clientMessenger = msg.replyTo;
                    break;
                case -2: // unregister client
                    Log.d("share.RecorderService", "handleMessage()   msg = MSG_UNREG_CLIENT");
                    // Stopping before the messenger is cleared lets the stop's UI and reset
                    // messages still reach the departing client.
                    stopRecording();
                    clientMessenger = null;
                    break;
                case -11: // register player
                    playerMessenger = msg.replyTo;
                    break;
                case -12: // unregister player
                    Log.d("share.RecorderService", "handleMessage()   msg = MSG_UNREG_PLAYER");
                    // Unregistering the player ends a running take in the same way as
                    // unregistering the client.
                    stopRecording();
                    playerMessenger = null;
                    break;
                case -6:
                    pauseRecording();
                    break;
                case -4:
                    stopRecording();
                    break;
                case -3:
                    startRecording();
                    break;
                case -100:
                    stopSelf();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients talk to the service only through this Messenger. Replies go to the replyTo
        // messengers they register.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(this.getClass().getName(), "UNBIND");
        // Returning true asks the system to call onRebind when a client binds again.
        return true;
    }

    /**
     * Caches a three-state result in the default preferences: -1 untested, 0 unsupported, 1
     * supported. A probe that throws returns false without caching anything, so the next call
     * probes again.
     */
    public static boolean isWavSupported(Context context) {
        Context c = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        int state = prefs.getInt("isWavSupported", -1);

        if (state == -1) { //not tested yet
            MediaPlayer mp;
            try {
                mp = MediaPlayer.create(context, R.raw.sound_test);
            } catch (Exception e) {
                return false;
            }

            // MediaPlayer.create returns null when the resource cannot be prepared, and that is
            // recorded as no support.
            if (mp == null) {
                prefs.edit().putInt("isWavSupported", 0).apply();
                return false;
            } else {
                prefs.edit().putInt("isWavSupported", 1).apply();
                return true;
            }
        } else if (state == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same probe and caching scheme as isWavSupported, with its own preference key and
     * test resource.
     */
    public static boolean isMp3Supported(Context context) {
        Context c = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        int state = prefs.getInt("isMp3Supported", -1);

        if (state == -1) { //not tested yet
            MediaPlayer mp;
            try {
                mp = MediaPlayer.create(context, R.raw.mp3test);
            } catch (Exception e) {
                return false;
            }

            if (mp == null) {
                prefs.edit().putInt("isMp3Supported", 0).apply();
                return false;
            } else {
                prefs.edit().putInt("isMp3Supported", 1).apply();
                return true;
            }
        } else if (state == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * With update false it makes the service foreground through startForeground; with update true
     * it replaces the same notification through notificationManager. Both variants show the
     * ready-to-record text, and the recording and paused states are drawn by updateNotification
     * instead.
     */
    private void showNotification(boolean update, int iconResource) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 99, notificationIntent, 0);

        // From Android O a notification needs a channel, so the channel is created before
        // building. This happens on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelHelper.createChannel("Player service",
                    NotificationManager.IMPORTANCE_DEFAULT, this);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "PLAYER_SERVICE_CHANNEL_ID");

            notificationBuilder.setContentIntent(pendingIntent)
                    .setChannelId("PLAYER_SERVICE_CHANNEL_ID")
                    .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                    .setContentText(getResources().getString(R.string.ready_to_record))
                    .setSmallIcon(iconResource);

            Notification notification = notificationBuilder.build();

            if (update) {
                notificationManager.notify(notificationId, notification);
            } else {
                startForeground(notificationId, notification);
            }

        } else {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            notificationBuilder.setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                    .setContentText(getResources().getString(R.string.ready_to_record))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSmallIcon(iconResource);

            Notification notification = notificationBuilder.build();
            if (update) {
                notificationManager.notify(notificationId, notification);
            } else {
                startForeground(notificationId, notification);
            }
        }
    }

    /**
     * Toggles only between recording and paused, so a shake while idle does nothing. One 50 ms
     * buzz marks a pause, and a two-pulse pattern marks a resume.
     */
    @Override
    public void onShake() {
        Log.e(logTag, "Shaken");
        if (shakeEnabled) {
            if (recording) {
                pauseRecording();
                sendUpdateUi();
                vibrator.vibrate(50);
            } else if (paused) {
                startRecording();
                sendUpdateUi();
                // The pattern waits 0 ms, buzzes 50 ms, waits 100 ms and buzzes 30 ms. Repeat
                // index -1 plays it once.
                long[] pattern = {0, 50, 100, 30};
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    /**
     * Pushes the recording preferences into the static settings. onCreate runs it, and the
     * recorder tab again before each take, so changed settings reach the next take.
     */
    public static void applyPreferences(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        pauseOnCall     = defaultPrefs.getBoolean(context.getResources().getString(R.string.pref_pause_rec_phone_call_key), false);

        mediaScanEnabled = defaultPrefs.getBoolean(context.getResources().getString(R.string.pref_ready_file_mtp_key), true);

        // List preferences are stored as strings and parsed here. A stored value that is not an
        // integer makes Integer.valueOf throw NumberFormatException.
        int encodingFormat = Integer.valueOf(defaultPrefs.getString(context.getResources().getString(R.string.pref_encoding_format_key), "1"));
        int audiobit       = Integer.valueOf(defaultPrefs.getString(context.getResources().getString(R.string.pref_acc_settings_key), "0"));
        int mic_gain       = defaultPrefs.getInt    (context.getResources().getString(R.string.pref_mic_gain_key), 10);
        // This local shadows the static mp3BitRate. It holds the preference code, which
        // setMp3BitRate turns into a rate.
        int mp3BitRate     = Integer.valueOf(defaultPrefs.getString(context.getResources().getString(R.string.pref_mp3_bit_rate_key), "-1"));

        setMp3BitRate(mp3BitRate);
        setGain(mic_gain);
        // The first time WAV or MP3 is requested on a device, this may probe it through a
        // MediaPlayer.
        setEncoder(encodingFormat, context);
        setAudioBitRate(audiobit);

        int sampling            = Integer.valueOf(defaultPrefs.getString(context.getResources().getString(R.string.pref_sampling_key), "0"));
        boolean pcm             = defaultPrefs.getBoolean(context.getResources().getString(R.string.pref_pcm_key), true);
        boolean channels        = defaultPrefs.getBoolean(context.getResources().getString(R.string.pref_stereo_key), false);
        String filename         = defaultPrefs.getString(context.getResources().getString(R.string.pref_file_name_key), "");
        // Any code outside -1 to 4 falls back to 16000 Hz, the same as code 0.
        switch (sampling) {
            case -1:
                setSampleRate(8000);
                break;

            case 0:
                setSampleRate(16000);
                break;

            case 1:
                setSampleRate(22050);
                break;

            case 2:
                setSampleRate(32000);
                break;

            case 3:
                setSampleRate(44100);
                break;

            case 4:
                setSampleRate(48000);
                break;

            default:
                setSampleRate(16000);
                break;
        }

        // The pcm preference selects 16-bit output when true and 8-bit output when false. Capture
        // is 16-bit either way.
        if (pcm) {
            setBitsPerSample(16);
        } else {
            setBitsPerSample(8);
        }

        if (channels) {
            setChannelMode(2);
        } else {
            setChannelMode(1);
        }

        // An empty file-name preference switches naming back to timestamps.
        if (!filename.equals("")) {
            setCustomFileName(true, filename);
        } else {
            setCustomFileName(false, "");
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        // Going foreground is the first step of creation, so the ready notification is up before
        // any other setup runs.
        showNotification(false, getApplicationContext().getApplicationInfo().icon);
        mainHandler = new Handler();

        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(this);

        // Names carry the month abbreviation, day, year and time to the second.
        dateFormat = new SimpleDateFormat("MMM-dd-yyyy_HH-mm-ss", getResources().getConfiguration().locale);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // Created here, but acquired only by the screen receiver while a take runs with the
            // screen off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TR_recorder_service_WL_TAG");
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Runs before notificationEnabled is set and before the private preferences are read, so
        // those later lines take precedence.
        applyPreferences(getApplicationContext());

        notificationEnabled = true;

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        //Set Active service state to true
        serviceActive = true;

        //Backup file recorded before service destruction
        sharedPrefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        // Restores the naming counter that onDestroy and each custom-named start save.
        recordingCounter = sharedPrefs.getInt("CounterBackup", 0);

        // The shake flag and thresholds are read from the private prefsName file, not from the
        // default preferences.
        shakeEnabled = sharedPrefs.getBoolean(getResources().getString(R.string.pref_shake_enable_key), false);
        ShakeDetector.setThresholds(sharedPrefs.getInt(getResources().getString(R.string.pref_shake_key), 500),
                sharedPrefs.getInt(getResources().getString(R.string.pref_shake_timeout_key), 500));

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        StorageHelper storageHelper = new StorageHelper();
        if (storageHelper.isAvailable()) {
            // If storage is not available, the static directory keeps whatever value it had. That
            // value may be empty, in which case startRecording refuses to start.
            directory = defaultPrefs.getString(getResources().getString(R.string.pref_location_key), "");
        }

        // register the PhoneStateListener to detect the call state changes
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only the ringing state acts, so answering or ending a call does not resume
                // anything. PCM and MP3 takes are paused, while MediaRecorder takes are stopped
                // outright.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (recording & pauseOnCall) {
                        if ((encoderType == -1000) | (encoderType == -1001)) {
                            pauseRecording();
                            sendUpdateUi();
                        } else {
                            stopRecording();
                            sendUpdateUi();
                        }
                    }
                }
            }
        };

        // onDestroy removes this registration with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * bufferSize is the smallest buffer the device accepts for the current rate, channels and
     * format. An unsupported combination makes getMinBufferSize return a negative error code, the
     * AudioRecord constructor then throws IllegalArgumentException, and the recorder thread
     * catches it and shows the invalid-PCM toast.
     */
    private void initAudioRecord() throws IllegalArgumentException {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig,
                audioFormat);

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfig,
                audioFormat,
                bufferSize);
    }

    /**
     * When idle it shows the ready notification. While recording or paused it builds a
     * notification with a Stop action, adds Record when paused, and adds Pause when recording WAV
     * on a device that passed the WAV probe.
     */
    private void updateNotification() {

        Log.d("share.RecorderService", "notificationSetter: ");

        boolean recordingOrPaused = recording | paused;

        if (!recordingOrPaused) {
            showNotification(true, getApplicationContext().getApplicationInfo().icon);
        } else {

            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            notificationIntent.setAction("RESUME_ACTIVITY_STRING");
            // The three service PendingIntents share request code 0 but carry different actions,
            // so they stay distinct. Their actions come back through onStartCommand and
            // handleIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

            Intent intentStart = new Intent(this, RecorderService.class);
            intentStart.setAction("START_REC_STRING");// Play action setter
            PendingIntent playIntent = PendingIntent.getService(this, 0, intentStart, 0);

            Intent intentStop = new Intent(this, RecorderService.class);// Stop action setter
            intentStop.setAction("STOP_REC_STRING");
            PendingIntent stopIntent = PendingIntent.getService(this, 0, intentStop, 0);

            Intent intentPause = new Intent(this, RecorderService.class);// Pause action setter
            intentPause.setAction("PAUSE_REC_STRING");
            PendingIntent pauseIntent = PendingIntent.getService(this, 0, intentPause, 0);

            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannelHelper.createChannel("Player service",
                        NotificationManager.IMPORTANCE_HIGH, this);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "PLAYER_SERVICE_CHANNEL_ID");

                notificationBuilder.setAutoCancel(false).setContentIntent(pendingIntent)
                        .setChannelId("PLAYER_SERVICE_CHANNEL_ID")
                        .setWhen(0L)
                        .addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), stopIntent);
                if (!recording) {
                    notificationBuilder.setSmallIcon(R.drawable.pause_notif_top)
                            .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                            .setContentText(getResources().getString(R.string.recorderpause))
                            .setTicker(getResources().getString(R.string.recordertitlepause))
                            .addAction(R.drawable.record_notification, getResources().getString(R.string.record), playIntent);
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.record_notif_top)
                            .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                            .setContentText(getResources().getString(R.string.recorderrecording))
                            .setTicker(getResources().getString(R.string.recordertitlerecording));

                    // Only WAV takes get a Pause action here. An MP3 take can still be paused by a
                    // shake, the phone listener or a client message.
                    if (wavEnabled && isWavSupported(getApplicationContext())) {
                        notificationBuilder.addAction(R.drawable.pause_notification, getResources().getString(R.string.pause), pauseIntent);
                    }
                }
                notification = notificationBuilder.build();

            } else {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

                notificationBuilder.setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setWhen(0L)
                        .addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), stopIntent);
                if (!recording) {
                    notificationBuilder.setSmallIcon(R.drawable.pause_notif_top)
                            .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                            .setContentText(getResources().getString(R.string.recorderpause))
                            .setTicker(getResources().getString(R.string.recordertitlepause))
                            .addAction(R.drawable.record_notification, getResources().getString(R.string.record), playIntent);
                } else {
                    notificationBuilder.setSmallIcon(R.drawable.record_notif_top)
                            .setContentTitle(getResources().getString(com.calldorado.optin.R.string.app_name))
                            .setContentText(getResources().getString(R.string.recorderrecording))
                            .setTicker(getResources().getString(R.string.recordertitlerecording));

                    if (wavEnabled && isWavSupported(getApplicationContext())) {
                        notificationBuilder.addAction(R.drawable.pause_notification, getResources().getString(R.string.pause), pauseIntent);
                    }
                }
                notification = notificationBuilder.build();
            }

            // The flag is assigned rather than or-ed in, so it replaces whatever flags the builder
            // set and marks the notification ongoing.
            notification.flags = Notification.FLAG_ONGOING_EVENT;

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Saves the counter. If a take is running or paused, it finalizes that take as a backup and
     * stores FC_STRING and BACKUP_FILE_NAME for the next start to find.
     */
    @Override
    public void onDestroy() {
        // A fresh editor. backupCurrentRecording commits through it, which also saves the counter
        // put just below.
        prefsEditor = sharedPrefs.edit();

        //Save the recording counter
        prefsEditor.putInt("CounterBackup", recordingCounter);

        if (recording | paused) {
            String savedPath = backupCurrentRecording();
            prefsEditor.putInt("FC_STRING", 1);
            prefsEditor.putString("BACKUP_FILE_NAME", savedPath);
            sendRefreshMessage(savedPath);
        }

        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // stopForeground(true) also removes the foreground notification.
                stopForeground(true);
            }
        }

        prefsEditor.apply();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private PhoneStateListener phoneStateListener;
    private boolean starting = false;
    private boolean stopping = false;

    private BroadcastReceiver screenReceiver = null;

    /**
     * Starts a new take or resumes a paused one. The heavy work runs on a new recorder thread,
     * while this thread sets up the elapsed timer, the screen receiver, the shake detector and the
     * notification.
     */
    private void startRecording() {
        Log.d("share.RecorderService", "startRecording: pcmwav-1000, mp3: -1001");
        // An empty directory means no usable storage location, so the take is refused with a
        // toast.
        if (!directory.equals("")) {

            // starting is set while startMediaRecorder runs and stopping while stopRecording
            // runs. A start request in either window is refused with a toast.
            if (!starting & !stopping) {
                // A cancelled Timer cannot schedule again, and pause and stop cancel the old one,
                // so each start needs a new timer.
                elapsedTimer = new Timer();
                // A start while paused is a resume: the recorder thread then appends to
                // currentPath instead of creating a file.
                if (paused) {
                    resuming = true;
                } else if ((encoderType == -1000) | (encoderType == -1001)) {
                    if (encoderType == -1000) wavEnabled = true;
                    if (encoderType == -1001) mp3Enabled = true;
                }
                paused = false;

                // The screen receiver holds the wake lock while the screen is off, which keeps the
                // recorder thread running.
                registerScreenReceiver();
                if (shakeDetector != null) {
                    shakeDetector.start();
                }

                try {
                    // Set before the thread starts, because the write loops in writeAudioData run
                    // only while it is true.
                    recording = true;

                    // Runs off the calling thread because writeAudioData blocks in its read loop
                    // until pause or stop.
                    recordThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (customFileNameSet) {
                                if (resuming) {
                                    audioRecord.startRecording();
                                    writeAudioData(currentPath);
                                } else {
                                    // The name uses the counter before the increment. With
                                    // recordingName Lecture and counter 3, a WAV take becomes
                                    // Lecture #3.wav and the counter becomes 4.
                                    currentPath = createCounterPath();
                                    recordingCounter++;
                                    // commit, not apply, writes the path and the started state -3
                                    // synchronously, so a take cut off by process death still
                                    // leaves them for backupCurrentRecording.
                                    prefsEditor.putInt("CounterBackup", recordingCounter);
                                    prefsEditor.putString("CURRENT_PATH", currentPath);
                                    prefsEditor.putInt("STATE_STRING", -3);
                                    prefsEditor.commit();

                                    if ((encoderType == -1000) | (encoderType == -1001)) {
                                        try {
                                            initAudioRecord();
                                            audioRecord.startRecording();
                                            writeAudioData(currentPath);
                                        } catch (Exception e) {
                                            // Any failure while creating, starting or reading the
                                            // AudioRecord ends the take here, with a toast posted
                                            // to the main thread.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.invalidPCM), Toast.LENGTH_LONG);
                                                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                                                    t.show();
                                                }
                                            });
                                            recording = false;
                                            sendUpdateUi();
                                        }
                                    } else {
                                        // startMediaRecorder runs on this thread and holds the
                                        // starting flag until prepare and start have returned.
                                        startMediaRecorder(currentPath);
                                        amplitudeTimer = new Timer();
                                        amplitudeTimer.purge();
                                        // Polls getMaxAmplitude every 25 ms, which gives about 40
                                        // level updates a second.
                                        amplitudeTimer.scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                sendMaxAmplitude();
                                            }
                                        }, 0, 25);
                                    }
                                }
                            } else {
                                if (resuming) {
                                    if (audioRecord != null) {
                                        audioRecord.startRecording();
                                        writeAudioData(currentPath);
                                    }
                                } else {
                                    // Timestamp names leave the counter unchanged. It is still
                                    // persisted alongside the path and the state.
                                    currentPath = createTimestampPath();
                                    prefsEditor.putInt("CounterBackup", recordingCounter);
                                    prefsEditor.putString("CURRENT_PATH", currentPath);
                                    prefsEditor.putInt("STATE_STRING", -3);
                                    prefsEditor.commit();

                                    if ((encoderType == -1000) | (encoderType == -1001)) {
                                        try {
                                            initAudioRecord();
                                            audioRecord.startRecording();
                                            writeAudioData(currentPath);
                                        } catch (Exception e) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.invalidPCM), Toast.LENGTH_LONG);
                                                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                                                    t.show();
                                                }
                                            });
                                            recording = false;
                                            sendUpdateUi();
                                        }
                                    } else {
                                        startMediaRecorder(currentPath);
                                        amplitudeTimer = new Timer();
                                        amplitudeTimer.purge();
                                        amplitudeTimer.scheduleAtFixedRate(new TimerTask() {
                                            @Override
                                            public void run() {
                                                sendMaxAmplitude();
                                            }
                                        }, 0, 25);
                                    }
                                }
                            }
                        }
                    }, "AudioRecorder Thread");


                    recordThread.start();

                    // The first tick fires immediately, so the client sees 0 first. Once recording
                    // is false, updateTimer cancels this timer by itself.
                    elapsedTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            updateTimer(false);
                        }
                    }, 0, 1000);

                    // onCreate sets notificationEnabled to true, so this runs unless a setter
                    // cleared it afterwards.
                    if (notificationEnabled) {
                        updateNotification();
                    }
                } catch (NullPointerException e) {
                    // Only exceptions raised while setting up on this calling thread land in these
                    // two catches; failures inside the recorder thread are handled there. Both
                    // catches roll the service back to idle and send -990 to the client.
                    recording = false;
                    paused = false;

                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    unregisterScreenReceiver();
                    shakeDetector.stop();
                    sendUpdateUi();

                    if (clientMessenger != null) {
                        try {
                            clientMessenger.send(Message.obtain(null, -990, 0, 0));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    recording = false;
                    paused = false;

                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    unregisterScreenReceiver();
                    shakeDetector.stop();
                    sendUpdateUi();

                    if (clientMessenger != null) {
                        try {
                            clientMessenger.send(Message.obtain(null, -990, 0, 0));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                // A start that arrives during another start or stop is refused, not queued.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.recorderNotReady), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                        t.show();
                    }
                });
                sendUpdateUi();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.directoryNotFound), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                    t.show();
                }
            });
            sendUpdateUi();
        }
    }

    /**
     * Path of the take in progress. It is kept across a pause so the resume appends to the same
     * file, and stopRecording reads it as the finished file.
     */
    private String currentPath = "";
    /**
     * Thread running the current take. The WAV stop joins it before patching the header.
     */
    private Thread recordThread = null;
    /**
     * The last WAV header thread. The rename in stopRecording joins it so the header is patched
     * before the file moves.
     */
    private Thread stopThread = null;

    /**
     * Refused while startMediaRecorder is running. Otherwise it ends the take, finalizes the file
     * according to the encoder, resets the timers, meter and notification, persists state -4 and
     * applies any pending rename.
     */
    private void stopRecording() {
        Log.d("share.RecorderService", "stopRecording()");
        if (!starting) {

            // While set, startRecording refuses new takes.
            stopping = true;
            recording = false;
            paused = false;
            // Clearing resuming makes the next start create a new file even if this take had been
            // paused.
            resuming = false;

            if (wavEnabled | mp3Enabled) {

                Log.d("share.RecorderService", "stopRecording() #1.1");
                try {
                    // Stopping the AudioRecord makes its blocking read return. With recording
                    // already false, the write loop then exits and flushes and closes the file on
                    // the recorder thread.
                    if (audioRecord != null) {
                        audioRecord.stop();
                        Log.e("share.RecorderService", "Recording stopped");

                        audioRecord.release();
                        Log.e("share.RecorderService", "recorder released");
                    }
                } catch (IllegalStateException e) {
                    Log.d("share.RecorderService", "stopRecording() #1.2");
                    e.printStackTrace();
                }

                // Copied so that a later take can change currentPath without affecting the header
                // thread or the rename.
                lastFilePath = currentPath;

                Log.d("share.RecorderService", "stopRecording()   filename: " + lastFilePath);

                if (wavEnabled) {
                    Log.d("share.RecorderService", "stopRecording() #1.3");
                    // The header patch runs on its own thread and may still be in progress when
                    // stopRecording returns. It waits for the recorder thread to flush and close
                    // the file, so the sizes are those of the whole take; a stop on that thread
                    // comes after it closed the file.
                    final Thread writer = Thread.currentThread() == recordThread ? null : recordThread;
                    stopThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d("share.RecorderService", "stopRecording() #1.4");
                                if (writer != null) writer.join();
                                writeWaveHeader(lastFilePath);
                                notifyPlayerRefresh(lastFilePath);

                                if (mediaScanEnabled) {
                                    Log.d("share.RecorderService", "stopRecording() #1.5");
                                    MediaScanClient client = new MediaScanClient(lastFilePath);
                                    MediaScannerConnection connection = new MediaScannerConnection(RecorderService.this,
                                            client);
                                    client.setConnection(connection);
                                    connection.connect();
                                }

                            } catch (IOException | InterruptedException e) {
                                Log.d("share.RecorderService", "stopRecording() #1.6");
                                e.printStackTrace();
                            }
                        }
                    });
                    stopThread.start();
                    // Cleared here, not on the header thread, so a take started meanwhile keeps
                    // its flag.
                    wavEnabled = false;
                } else {
                    Log.d("share.RecorderService", "stopRecording() #2");
                    notifyPlayerRefresh(lastFilePath);

                    if (mediaScanEnabled) {
                        MediaScanClient client = new MediaScanClient(lastFilePath);
                        MediaScannerConnection connection = new MediaScannerConnection(RecorderService.this,
                                client);
                        client.setConnection(connection);
                        connection.connect();
                    }
                    mp3Enabled = false;
                }
            } else {
                Log.d("share.RecorderService", "stopRecording() #3 " + alternativeFileName);
                try {
                    if (amplitudeTimer != null) {
                        amplitudeTimer.cancel();
                    }
                    // If MediaRecorder.stop throws, which it does when no valid audio was
                    // captured, the rest of this block is skipped, including lastFilePath and the
                    // refresh.
                    if (mediaRecorder != null) {
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;
                    }

                    lastFilePath = currentPath;

                    notifyPlayerRefresh(lastFilePath);

                    if (mediaScanEnabled) {
                        MediaScanClient client = new MediaScanClient(lastFilePath);
                        mediaScanConnection = new MediaScannerConnection(RecorderService.this,
                                client);
                        client.setConnection(mediaScanConnection);
                        mediaScanConnection.connect();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Log.d("share.RecorderService", "stopRecording() #3.1");
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d("share.RecorderService", "stopRecording() #3.2");
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.d("share.RecorderService", "stopRecording() #3.3");
                }
            }

            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }

            // Zeroes the elapsed count for the next take, after the timer that advances it has
            // been cancelled.
            updateTimer(true);
            sendLevelReset();
            sendTimerReset();

            // With recording and paused both false, this shows the ready notification.
            updateNotification();

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            unregisterScreenReceiver();

            if (shakeDetector != null) {
                shakeDetector.stop();
            }

            // prefsEditor is first set in onStartCommand or onDestroy, so it can still be null in
            // a service that was only bound.
            if (prefsEditor != null) {
                prefsEditor.putInt("STATE_STRING", -4);
                prefsEditor.commit();
            }

            Log.e(logTag, "recording stopped");
            stopping = false;

            // A non-empty alternativeFileName renames only the file just stopped, once its header
            // is patched.
            if (!alternativeFileName.equals("")) {
                Log.d("share.RecorderService", "Alternative file if");
                try {
                    // stopThread may belong to an earlier WAV take, and joining a thread that has
                    // finished returns at once.
                    if (stopThread != null) stopThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                renameLastFile();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.recorderNotReady), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                    t.show();
                }
            });
            sendUpdateUi();
        }
    }

    private String lastFilePath = "";

    /**
     * Consumes alternativeFileName. One fixed value deletes the last file and sends -15 to the
     * player, any other non-empty value renames the file, and the field is cleared in every case.
     */
    private void renameLastFile() {
        Log.d("share.RecorderService", "renameLastFileToUserDefinedName()     fileNameSaved = " + lastFilePath + ",       dir = " + directory + ",      alternativeFilename = " + alternativeFileName);

        if (alternativeFileName != null && alternativeFileName.equals("nogetsomoeq")) {
            File lastFile = new File(lastFilePath);
            lastFile.delete();

            Bundle b = new Bundle();

            Message msg = Message.obtain(null, -15);
            msg.setData(b);
            try {
                if (playerMessenger != null) playerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (alternativeFileName != null && !alternativeFileName.equals("")) {

            // The extension is everything from the last '.' of the path. For example,
            // "/rec/REC_a.wav" with name "talk" gives "talk.wav".
            if (lastFilePath != null && lastFilePath.contains(".")) {
                int extensionIndex = lastFilePath.lastIndexOf(".");
                String extension = lastFilePath.substring(extensionIndex);

                alternativeFileName = alternativeFileName+extension;
            }

            Log.d("share.RecorderService", "renameLastFileToUserDefinedName()   altered new fileName = " + alternativeFileName);

            // The rename happens only if the current directory exists, and the file lands in that
            // directory under the new name.
            File dirFile = new File(directory);

            if (dirFile.exists()) {
                Log.d("share.RecorderService", "renaming file to user defined name");

                dirFile = new File(lastFilePath);
                dirFile.renameTo(new File(directory, alternativeFileName));

                // The player receives the new path with message -13.
                notifyPlayerRefresh(directory + "/" + alternativeFileName);
            }
        }

        alternativeFileName = "";
    }

    /**
     * Tests whether a base name without extension exists in the directory for the current encoder.
     * For AAC and the base name Lecture #3 it checks Lecture #3.mp4. If the encoder matches none
     * of the four, it tests the directory itself.
     */
    public static boolean checkFileExists(String path) {


        File temp = new File(directory);

        if (encoderType == MediaRecorder.AudioEncoder.AMR_NB) {
            temp = new File(directory, path + ".3gp");
        }
        if (encoderType == MediaRecorder.AudioEncoder.AAC) {
            temp = new File(directory, path + ".mp4");
        }
        if (encoderType == -1001) {
            temp = new File(directory, path + ".mp3");
        }
        if (encoderType == -1000) {
            temp = new File(directory, path + ".wav");
        }

        Log.d("share.RecorderService", "File exist " + temp.exists());
        return temp.exists();
    }

    /**
     * Returns to idle after a failed write that stopRecording did not handle. It builds its own
     * editor, so the state write works even if prefsEditor was never set.
     */
    private void resetAfterStop() {
        prefsEditor = sharedPrefs.edit();
        recording = false;
        paused = false;
        resuming = false;
        wavEnabled = false;
        mp3Enabled = false;

        if (audioRecord != null) {
            audioRecord.stop();
            Log.e(logTag, "Recording stopped");

            audioRecord.release();
            Log.e(logTag, "recorder released");
        }

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        updateTimer(true);

        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
        }

        updateNotification();
        sendLevelReset();
        sendTimerReset();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        unregisterScreenReceiver();

        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        prefsEditor.putInt("STATE_STRING", -4);
        prefsEditor.apply();
    }

    /**
     * Called when writeAudioData cannot open its output file. It stops capture, resets the timers,
     * notification, meter and wake lock, persists state -4 and sends -999 to the client.
     */
    private void handleStorageError() {
        recording = false;
        paused = false;
        resuming = false;
        wavEnabled = false;
        mp3Enabled = false;

        if (encoderType == -1000) {
            if (audioRecord != null) {
                audioRecord.stop();
                Log.e(logTag, "Recording stopped");

                audioRecord.release();
                Log.e(logTag, "recorder released");
            }
        } else {
            try {
                if (amplitudeTimer != null) {
                    amplitudeTimer.cancel();
                }

                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        updateTimer(true);

        updateNotification();
        sendLevelReset();
        sendTimerReset();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        unregisterScreenReceiver();

        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        prefsEditor.putInt("STATE_STRING", -4);
        prefsEditor.apply();

        Log.e(logTag, getResources().getString(R.string.storageacceserorr));


        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, -999, 0, 0));

                // The FileNotFoundException marker is stored only after the -999 message was sent.
                // A failed send skips it.
                prefsEditor = sharedPrefs.edit();
                prefsEditor.putInt("FileNotFoundException", -999);
                prefsEditor.commit();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Only the AudioRecord paths pause. Clearing recording ends the write loop, which closes the
     * file, and a WAV header stays unpatched until the stop. The AudioRecord is stopped but not
     * released, so a resume can restart it. MediaRecorder takes are stopped instead of paused.
     */
    private void pauseRecording() {
        if (wavEnabled | mp3Enabled) {
            recording = false;
            paused = true;

            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    // A failed stop clears paused again and refreshes the UI and the notification.
                    e.printStackTrace();
                    sendUpdateUi();
                    paused = false;
                    updateNotification();
                }
            }
            Log.e(logTag, "Paused");

            // elapsedSeconds is not reset, so a resumed take continues the count. The timers are
            // cancelled, and a resume creates new ones.
            if (elapsedTimer != null) {
                elapsedTimer.cancel();
            }
            if (amplitudeTimer != null) {
                amplitudeTimer.cancel();
            }

            sendLevelReset();

            if (notificationEnabled) {
                updateNotification();
            }
        } else {
            stopRecording();

            // The toast appears only when the device passed a WAV or MP3 probe.
            if (isWavSupported(getApplicationContext()) || isMp3Supported(getApplicationContext()))
                mainHandler.post(new Runnable() {
                @Override
                    public void run() {
                        Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.pauseNotSupported), Toast.LENGTH_LONG);
                        t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                        t.show();
                }
            });
        }
    }

    /**
     * Finalizes the take the persisted state points at and returns its path. It stops capture,
     * stops MediaRecorder, and for a .wav file patches the header sizes from the file length.
     * onDestroy uses it for a live take, and onStartCommand uses it for a take left by a process
     * that ended mid-take.
     */
    private String backupCurrentRecording() {
        prefsEditor.putInt("STATE_STRING", -4);
        prefsEditor.commit();
        // The persisted path is preferred because a new service instance created after a crash has
        // an empty currentPath.
        String savedPath = sharedPrefs.getString("CURRENT_PATH", currentPath);

        recording = false;
        wavEnabled = false;
        paused = false;

        unregisterScreenReceiver();

        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        // The constructor creates amplitudeTimer, so there is a timer to cancel here even before
        // any MediaRecorder take.
        amplitudeTimer.cancel();

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        updateTimer(true);

        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
        }

        if (audioRecord != null) {
            try {
                audioRecord.stop();
                Log.e(logTag, "Recording stopped");

                audioRecord.release();
                Log.e(logTag, "recorder released");
            } catch (IllegalStateException e) {
                audioRecord = null;
            }
        }

        // An AAC or AMR take is finished, so its file is complete and the microphone is free.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }

        String fileExtension = "";
        String dirFileName = "";

        File f = new File(savedPath);

        if (f.exists())
        {
            dirFileName = f.getName();
        }

        // The extension is the last four characters of the file name. A file that does not exist
        // leaves it empty, so a missing file gets no header patch.
        if (dirFileName.length() >= 4){
            fileExtension = dirFileName.substring(dirFileName.length() - 4);
            fileExtension.toLowerCase();
        }

        if (fileExtension.equals(".wav")) {

            try {
                new FileOutputStream(savedPath, true).close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // The header sizes come from the current file length. The other header fields keep
                // the values writeAudioData wrote when the take started.
                writeWaveHeader(savedPath);
                Log.e(logTag, "backup file: " + savedPath);

                if (mediaScanEnabled) {
                    MediaScanClient client = new MediaScanClient(savedPath);
                    MediaScannerConnection connection = new MediaScannerConnection(RecorderService.this,
                            client);
                    client.setConnection(connection);
                    connection.connect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sendRefreshMessage(savedPath);
        return savedPath;
    }

    /**
     * Message -7 carries no arguments and goes only to a registered client.
     */
    private void sendUpdateUi() {
        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, -7));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Handles the actions that updateNotification sets on the notification buttons. A null intent,
     * or one without an action, does nothing.
     */
    private void handleIntent(Intent intent) {
        try {
            //notification start action
            if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals("START_REC_STRING"))) {

                StorageHelper storageHelper = new StorageHelper();
                if (storageHelper.isAvailable()) {

                    // A paused take is not recording, so Record on a paused notification resumes
                    // it through startRecording.
                    if (!recording) {
                        startRecording();
                    }
                    sendUpdateUi();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast t = Toast.makeText(RecorderService.this, getResources().getString(R.string.storagmountednofound), Toast.LENGTH_LONG);
                            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
                            t.show();
                        }
                    });
                }
            }
            // notification pause action
            if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals("PAUSE_REC_STRING"))) {

                if (!paused) pauseRecording();
                sendUpdateUi();

            }
            //notification stop button
            if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals("STOP_REC_STRING"))) {

                stopRecording();
                sendUpdateUi();

            }
            //notification resume activity button
            if ((intent != null) && (intent.getAction() != null) && intent.getAction().equals(
                    "RESUME_ACTIVITY_STRING")) {

                Intent notificationIntent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(notificationIntent);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            // A NullPointerException anywhere in the handling removes the notification.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        }
    }

    /**
     * Runs on the main thread for each startService call, which includes the notification actions.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The editor created here is the one the recorder thread and stopRecording later write
        // through.
        prefsEditor = sharedPrefs.edit();

        //If last file has not been stopped correctly
        if (sharedPrefs.getInt("STATE_STRING", 0) == -3 & (!paused & !recording)) {
            // A persisted -3 while this instance is idle means the last take never reached
            // stopRecording. That file is backed up and the state reset to 0, and the intent is
            // not handled on this call.
            String savedPath = backupCurrentRecording();
            Toast t = Toast.makeText(this, getResources().getString(R.string.seriveUnStop) + savedPath, Toast.LENGTH_LONG);
            t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPixels(70));
            t.show();
            prefsEditor.putInt("STATE_STRING", 0);
            prefsEditor.apply();
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }
        } else {
            handleIntent(intent);
        }


        // START_STICKY lets the system recreate the service after it is killed and deliver a null
        // intent, which handleIntent ignores.
        return Service.START_STICKY;
    }

    private void sendLevelReset() {
        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, -8, 0, 0));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void sendTimerReset() {
        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, -10, 0, 0));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Sends -10 with the seconds boxed as a Long in obj. sendTimerReset uses the same what code
     * without obj.
     */
    private void sendElapsedTime(long time) {
        if (recording) {
            try {
                if (clientMessenger != null) {
                    clientMessenger.send(Message.obtain(null, -10, 0, 0, time));
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        } else {
            amplitudeTimer.cancel();
        }
    }

    /**
     * reset zeroes the count. Otherwise each tick sends the current value and then advances it, so
     * the client sees 0, 1, 2 and so on, once a second. A tick that arrives after recording has
     * ended cancels the timer.
     */
    private void updateTimer(boolean reset) {
        if (reset) {
            elapsedSeconds = 0;
        } else if (recording) {
            sendElapsedTime(elapsedSeconds);
            elapsedSeconds++;
        } else {
            elapsedTimer.cancel();
        }
    }

    /**
     * Two worker threads compute level peaks, so the recorder loop does not wait on the messenger.
     */
    ExecutorService ioExecutor = Executors.newFixedThreadPool(2);

    /**
     * Restored from CounterBackup in onCreate, incremented for each custom-named take, and saved
     * on each such start and in onDestroy.
     */
    private int recordingCounter;
    /**
     * True between a start from the paused state and the next stop. It tells the recorder thread
     * to append instead of creating a file.
     */
    private boolean resuming = false;
    /**
     * Hands read samples to the encoder: a mono buffer as both channels, an interleaved stereo
     * buffer split into left and right, with the count of samples per channel.
     */
    private int encodeMp3(short[] samples, int length, int channels) {
        if (channels != 2) return myLame.encode(samples, samples, length, mp3Buffer, mp3Buffer.length);
        // length counts interleaved shorts, so a stereo buffer of 1280 gives 640 frames, with left
        // from the even indices and right from the odd ones. An odd length drops the last short.
        short[] left = new short[length / 2];
        short[] right = new short[length / 2];
        for (int i = 0; i < length / 2; i++) {
            left[i] = samples[2 * i];
            right[i] = samples[2 * i + 1];
        }
        return myLame.encode(left, right, length / 2, mp3Buffer, mp3Buffer.length);
    }

    /**
     * Runs on the recorder thread for one segment of a take. It opens the file, new or appended on
     * resume, and writes a WAV header with placeholder sizes for a new WAV take. It then loops
     * reading and writing until recording is false, and finally flushes the MP3 encoder and closes
     * the file, or reports the write failure.
     */
    private void writeAudioData(String fileName) {
        Log.d("share.RecorderService", "writeAudioDataToFile      Dir = " + fileName);

        byte [] byteBuffer = new byte[bufferSize];

        // Rate and channels are captured once, so the header matches this take even if the
        // settings change while it runs.
        int sampleRate  = RecorderService.sampleRate;
        int channels = channelCount;

        // The sizes at offsets 4 and 40 start as placeholders, 36 and 0, which writeWaveHeader
        // overwrites from the final file length at stop.
        byte[] header = new byte[44];


        header[0]   = 'R'; // RIFF/WAVE header
        header[1]   = 'I';
        header[2]   = 'F';
        header[3]   = 'F';
        header[4]   = 36;
        header[5]   = 0;
        header[6]   = 0;
        header[7]   = 0;
        header[8]   = 'W';
        header[9]   = 'A';
        header[10]  = 'V';
        header[11]  = 'E';
        header[12]  = 'f'; // 'fmt ' chunk
        header[13]  = 'm';
        header[14]  = 't';
        header[15]  = ' ';
        header[16]  = 16; // 4 bytes: size of 'fmt ' chunk
        header[17]  = 0;
        header[18]  = 0;
        header[19]  = 0;
        header[20]  = 1; // format = 1
        header[21]  = 0;
        header[22]  = (byte) channels;
        header[23]  = 0;
        header[24]  = (byte) (sampleRate & 0xff);
        header[25]  = (byte) ((sampleRate >> 8) & 0xff);
        header[26]  = (byte) ((sampleRate >> 16) & 0xff);
        header[27]  = (byte) ((sampleRate >> 24) & 0xff);
        // Byte rate is rate times channels times bytes per sample. 16000 Hz mono 16-bit gives
        // 32000, 44100 Hz stereo 16-bit gives 176400, and 8000 Hz mono 8-bit gives 8000.
        header[28]  = (byte) (((sampleRate * channels * (RecorderService.pcmBitsPerSample / 8))) & 0xff);
        header[29]  = (byte) ((sampleRate * channels * (RecorderService.pcmBitsPerSample / 8) >> 8) & 0xff);
        header[30]  = (byte) ((sampleRate * channels * (RecorderService.pcmBitsPerSample / 8) >> 16) & 0xff);
        header[31]  = (byte) ((sampleRate * channels * (RecorderService.pcmBitsPerSample / 8) >> 24) & 0xff);
        // Block align is bytes per frame: 2 for mono 16-bit, 4 for stereo 16-bit and 1 for mono
        // 8-bit.
        header[32]  = (byte) (channels * (RecorderService.pcmBitsPerSample / 8)); // block align
        header[33]  = 0;
        header[34]  = (byte) RecorderService.pcmBitsPerSample; // bits per sample
        header[35]  = 0;
        header[36]  = 'd';
        header[37]  = 'a';
        header[38]  = 't';
        header[39]  = 'a';
        header[40]  = 0;
        header[41]  = 0;
        header[42]  = 0;
        header[43]  = 0;

        Log.d("share.RecorderService", "BufferSize " + bufferSize);
        Log.d("share.RecorderService", "PCM " + pcmBitsPerSample);
        Log.d("share.RecorderService", "Sample Rate " + sampleRate);
        Log.d("share.RecorderService", "Channel " + channelCount);

        DataOutputStream output = null;
        // set only when the MP3 encoding loop ran, so the encoder is flushed at the end
        boolean encodedMp3 = false;

        // A resume appends to the existing file and writes no second header.
        if (resuming) {
            Log.d("share.RecorderService", "writeAudioDataToFile() #1");
            try {
                output =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName, true)));

            } catch (FileNotFoundException e) {
                // A failed open leaves output null, so both loops are skipped and the method ends
                // without writing anything.
                handleStorageError();
                e.printStackTrace();
            }
        } else {
            Log.d("share.RecorderService", "writeAudioDataToFile() #2");
            try {
                output =  new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
                // An MP3 file begins directly with encoder output; only WAV gets the 44-byte
                // header.
                if (wavEnabled) {
                    Log.d("share.RecorderService", "writeAudioDataToFile() #2.1");
                    try {
                        output.write(header, 0, 44); // Write WAV header
                    } catch (IOException e) {
                        Log.d("share.RecorderService", "writeAudioDataToFile() #2.2");
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                handleStorageError();
                Log.d("share.RecorderService", "writeAudioDataToFile() #2.3");
                e.printStackTrace();
            }
        }


        if (output != null) {
            Log.d("share.RecorderService", "writeAudioDataToFile() #3");
            if (wavEnabled) {
                Log.d("share.RecorderService", "writeAudioDataToFile() #3.1");
                // recording is checked once per read, so a pause or stop ends the loop after at
                // most one more buffer.
                while (recording) {

                    // Fills a byte buffer of exactly bufferSize. A negative result is an error
                    // code, and it skips the inner loop, so nothing is written for that pass.
                    sampleLength = audioRecord.read(byteBuffer, 0, byteBuffer.length);

                    Log.d("share.RecorderService", "WriteAudioDataToFile()    samplelength = " + sampleLength);

                    // The level is computed on ioExecutor from this same buffer.
                    sendPeakFromBytes(sampleLength, byteBuffer);

                    int sampleIndex = 0;
                    try {
                        while (sampleIndex < sampleLength) {

                            if (pcmBitsPerSample == 8) {
                                // Each sample is assembled little-endian from two bytes. Both
                                // widths read 16-bit audio and differ only in what they write.
                                short t = (short) ((byteBuffer[sampleIndex + 1] & 0xff) << 8 |
                                        (byteBuffer[sampleIndex] & 0xff));

                                // gain above 1 amplifies and gain below -1 attenuates by its
                                // magnitude. Values from -1 to 1 leave the sample untouched. The
                                // amplified sample is clipped to the 16-bit range.
                                if (gain > 1) {
                                    // With gain 2.5, a sample of 20000 would become 50000, so it
                                    // is clipped to 32767.
                                    t = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, t * gain));
                                } else if (gain < -1){
                                    // The compound division converts back to short, so with gain
                                    // -2 a sample of 1001 becomes 500.
                                    t /= -gain;
                                }
                                // Converts to unsigned 8-bit. 16384 gives 64 + 128 = 192, -32768
                                // gives 0 and 32767 gives 255. Integer division truncates toward
                                // zero, so -100 gives 128.
                                output.write((byte) ((t / 256) + 128) & 0xff);

                            } else {
                                short t = (short) ((byteBuffer[sampleIndex + 1] & 0xff) << 8 |
                                        (byteBuffer[sampleIndex] & 0xff));
                                if (gain > 1) {
                                    t = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, t * gain));
                                } else if (gain < -1){
                                    t /= -gain;
                                }
                                // Writes the sample little-endian, low byte first.
                                output.write((byte) t & 0xff);
                                output.write((byte) (t >> 8));
                            }

                            // Advances by one 16-bit input sample.
                            sampleIndex+=2;
                        }
                    } catch (IndexOutOfBoundsException e) {

                        e.printStackTrace();

                        Log.d("share.RecorderService", "writeAudioDataToFile() #4.1");
                        // The failure is reported after the loop ends, and the loop keeps reading
                        // meanwhile.
                        ioFailed = true;

                    } catch (IOException e) {
                        Log.d("share.RecorderService", "writeAudioDataToFile() #4.2");
                        e.printStackTrace();

                        // The file is closed before stopRecording is called. When called from this
                        // thread, stopRecording's header thread does not join it and patches the
                        // file straight away.
                        try {
                            output.flush();
                        } catch (IOException e1) {
                            Log.d("share.RecorderService", "writeAudioDataToFile() #4.3");
                            e1.printStackTrace();
                        } finally {
                            try {
                                output.close();
                                // After closing the stream, stopRecording clears recording, so
                                // the surrounding while loop ends after this iteration.
                                stopRecording();
                            } catch (IOException e1) {
                                Log.d("share.RecorderService", "writeAudioDataToFile() #4.4");
                                e1.printStackTrace();
                            }
                        }

                        // Cleans up only if stopRecording did not already clear the recording
                        // flag.
                        if (isRecording()) resetAfterStop();

                        ioFailed = true;
                    }
                }
            } else if (mp3Enabled) {
                Log.d("share.RecorderService", "writeAudioDataToFile() #5");
                // Each start and each resume begins a new MP3 stream, since the flush below ends
                // the previous one. The output room is 7200 bytes plus 1.25 a buffer byte.
                myLame.init(sampleRate, channels, sampleRate, mp3BitRate);
                // Sized in shorts, so each read asks for bufferSize samples, twice the byte count
                // of a WAV read.
                shortBuffer = new short[bufferSize];
                // With bufferSize 1280 this comes to 7200 + 1280 * 2 * 1.25 = 10400 bytes.
                mp3Buffer = new byte[(int) (7200 + shortBuffer.length * 2 * 1.25)];
                encodedMp3 = true;

                while (recording) {


                    // Returns the number of shorts read, or a negative error code.
                    sampleLength = audioRecord.read(shortBuffer, 0, bufferSize);

                    sendPeakFromShorts(sampleLength, shortBuffer);

                    Log.e("TEST", String.valueOf(sampleLength));

                    int bytesRead = 0;

                    // A gain from -1 to 1 skips the per-sample pass and encodes the samples as
                    // they were read.
                    if (gain > 1 || gain < -1) {
                        Log.e("TEST", String.valueOf(gain));
                        int i = 0;
                        while (i < sampleLength) {

                            if (gain > 1) {
                                shortBuffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, shortBuffer[i] * gain));
                            } else if (gain < -1){
                                shortBuffer[i] /= -gain;
                            }

                            i++;
                        }
                        bytesRead = encodeMp3(shortBuffer, sampleLength, channels);
                    } else {
                        bytesRead = encodeMp3(shortBuffer, sampleLength, channels);

                    }

                    try {
                        output.write(mp3Buffer, 0, bytesRead);
                    } catch (IOException e) {
                        e.printStackTrace();

                        try {
                            // After a failed write, the encoder's remaining output is still
                            // flushed into the stream before it is closed.
                            int flushed = myLame.flush(mp3Buffer);
                            if (flushed != 0) {
                                try {
                                    output.write(mp3Buffer, 0, flushed);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            output.flush();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            try {
                                output.close();
                                stopRecording();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (isRecording()) resetAfterStop();

                        ioFailed = true;
                    }
                }
            }
        }

        // A failed segment reports -998 to the client. With no client registered, the code is
        // stored under FileIOException in the private preferences.
        if (ioFailed) {

            Log.e(logTag, "Error while recording file IO error");

            sendUpdateUi();

            if (clientMessenger != null) {
                try {

                    clientMessenger.send(Message.obtain(null, -998, 0, 0));
                    Log.e(logTag, "Error while recording file IO error");
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            } else {
                prefsEditor = sharedPrefs.edit();
                prefsEditor.putInt("FileIOException", -998);
                prefsEditor.apply();
            }

            Log.e(logTag, "file closed");
            ioFailed = false;
        } else {
            try {
                // The flush ends the MP3 stream. It runs only when the MP3 loop ran, so a WAV take
                // or a failed open never touches the encoder.
                if (encodedMp3) {
                    int flushed = myLame.flush(mp3Buffer);
                    if (flushed != 0) {
                        try {
                            output.write(mp3Buffer, 0, flushed);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // output is null when the open failed, and the close below is then skipped too.
                if (output != null) {
                    output.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                    Log.d("share.RecorderService", "file closed, recorded successfully");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on amplitudeTimer every 25 ms. getMaxAmplitude reports the highest amplitude since the
     * previous call, and zero readings are not sent. Exceptions from a MediaRecorder stopped or
     * released between ticks are caught and logged.
     */
    private void sendMaxAmplitude() {
        if (isRecording()) {
            try {
                int maxAmp = mediaRecorder.getMaxAmplitude();
                if (clientMessenger != null & maxAmp > 0) {
                    try {
                        clientMessenger.send(Message.obtain(null, -8, maxAmp, 0));
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level meter for WAV. It combines each byte pair into a sample and keeps the largest positive
     * one, so a buffer with no positive sample reports 0. It scales the peak by the same gain rule
     * as the samples and sends it as arg1 of message -8.
     */
    private void sendPeakFromBytes(final int sampleLength, final byte[] buffer) {

        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int sampleIndex = 0;
                int peak = 0;

                Log.d("share.RecorderService", "SendSmaple()   SampleLength = " + sampleLength + ",     GAIN = " + gain);

                try {
                    // The limit of length minus one keeps the high byte of the last pair inside
                    // the data that was read.
                    while (sampleIndex < sampleLength - 1) {
                        try {
                            short b = (short) (buffer[sampleIndex+1] << 8 | buffer[sampleIndex]);
                            if (peak < b) {
                                peak = b;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Log.d("share.RecorderService", "SendSample() #1.1");
                        }

                        sampleIndex += 2;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.d("share.RecorderService", "SendSample() #1.2");
                    e.printStackTrace();
                }

                if (gain > 1) {
                    peak *= gain;
                } else if (gain < -1){
                    peak /= -gain;
                }

                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, -8, peak, 0));
                    } catch (RemoteException e) {
                        Log.d("share.RecorderService", "SendSample() #1.3");
                        e.printStackTrace();
                    } catch (OutOfMemoryError e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Steps two samples at a time, so in stereo only the left channel is checked and in mono every
     * other sample. Gain scaling and the -8 message work as in sendPeakFromBytes.
     */
    private void sendPeakFromShorts(final int sampleLength, final short[] buffer) {

        ioExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int sampleIndex = 0;
                int peak = 0;

                try {
                    while (sampleIndex < sampleLength - 1) {
                        try {
                            short b = buffer[sampleIndex];
                            if (peak < b) {
                                peak = b;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        sampleIndex += 2;
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (gain > 1) {
                    peak *= gain;
                } else if (gain < -1){
                    peak /= -gain;
                }

                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, -8, peak, 0));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds REC_ plus the formatted start time plus the extension of the current encoder,
     * creating the directory if needed. Two takes started within the same second get the same
     * path, and an encoder outside the four cases yields an empty path.
     */
    private String createTimestampPath() {

            File temp = new File(directory);
            if (!temp.exists()) {
                temp.mkdirs();
            }

            String path = "";
            switch (encoderType) {
                case -1000:
                    path = temp.getAbsolutePath() + "/REC_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".wav";
                    break;
                case MediaRecorder.AudioEncoder.AMR_NB:
                    path = temp.getAbsolutePath() + "/REC_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".3gp";
                    break;

                case MediaRecorder.AudioEncoder.AAC:
                    path = temp.getAbsolutePath() + "/REC_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4";
                    break;
                case -1001:
                    path = temp.getAbsolutePath() + "/REC_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".mp3";
                    break;
            }
        return path;
    }

    /**
     * Same layout as the timestamp path, with recordingName and the counter in place of the time.
     * startRecording increments the counter after this call, so each custom-named take gets the
     * next number.
     */
    private String createCounterPath() {

        File temp = new File(directory);

        if (!temp.exists()) {
            temp.mkdirs();
        }
        String path = "";

        switch (encoderType) {
            case -1000:
                path = temp.getAbsolutePath() + "/" +
                        recordingName +
                        " #" + recordingCounter + ".wav";
                break;
            case MediaRecorder.AudioEncoder.AMR_NB:
                path = temp.getAbsolutePath() + "/" +
                        recordingName +
                        " #" + recordingCounter + ".3gp";
                break;

            case MediaRecorder.AudioEncoder.AAC:
                path = temp.getAbsolutePath() + "/" +
                        recordingName +
                        " #" + recordingCounter + ".mp4";
                break;
            case -1001:
                path = temp.getAbsolutePath() + "/" +
                        recordingName +
                        " #" + recordingCounter + ".mp3";
                break;
        }
        return path;
    }

    /**
     * Only the two size fields are written back, at offsets 4 and 40; the file keeps the format
     * fields that writeAudioData wrote. The file length read first must include the 44-byte
     * header, as a file from writeAudioData does.
     */
    private void writeWaveHeader(String path) throws IOException {

        Log.d("share.RecorderService", "WriteWaveFileHeader()    dir = "+path);
        File waveFile = new File(path);

        RandomAccessFile rawWaveFile = new RandomAccessFile(waveFile, "rw");
        long totalAudioLen = rawWaveFile.getChannel().size();

        byte[] header = new byte[44];


        header[0]   = 'R';
        header[1]   = 'I';
        header[2]   = 'F';
        header[3]   = 'F';
        // The RIFF size is totalAudioLen - 8, little-endian. For a 32044-byte file this stores
        // 32036, i.e. bytes 0x24, 0x7D, 0x00, 0x00.
        header[4]   = (byte) ((totalAudioLen - 8) & 0xff);
        header[5]   = (byte) (((totalAudioLen - 8) >> 8) & 0xff);
        header[6]   = (byte) (((totalAudioLen - 8) >> 16) & 0xff);
        header[7]   = (byte) (((totalAudioLen - 8) >> 24) & 0xff);
        header[8]   = 'W';
        header[9]   = 'A';
        header[10]  = 'V';
        header[11]  = 'E';
        header[12]  = 'f';
        header[13]  = 'm';
        header[14]  = 't';
        header[15]  = ' ';
        header[16]  = 16;
        header[17]  = 0;
        header[18]  = 0;
        header[19]  = 0;
        header[20]  = 1;
        header[21]  = 0;
        header[22]  = 1;
        header[23]  = 0;
        header[24]  = (byte) (sampleRate & 0xff);
        header[25]  = (byte) ((sampleRate >> 8) & 0xff);
        header[26]  = (byte) ((sampleRate >> 16) & 0xff);
        header[27]  = (byte) ((sampleRate >> 24) & 0xff);
        header[28]  = (byte) ((sampleRate * 2) & 0xff);
        header[29]  = (byte) (((sampleRate * 2)  >> 8) & 0xff);
        header[30]  = (byte) (((sampleRate * 2)  >> 16) & 0xff);
        header[31]  = (byte) (((sampleRate * 2)  >> 24) & 0xff);
        header[32]  = 4;
        header[33]  = 0;
        header[34]  = (byte) pcmBitsPerSample;  // bits per sample
        header[35]  = 0;
        header[36]  = 'd';
        header[37]  = 'a';
        header[38]  = 't';
        header[39]  = 'a';
        // The data size is the file length less the header. For the same 32044-byte file this
        // stores 32000.
        header[40]  = (byte) ((totalAudioLen - 44) & 0xff);
        header[41]  = (byte) (((totalAudioLen - 44) >> 8) & 0xff);
        header[42]  = (byte) (((totalAudioLen - 44) >> 16) & 0xff);
        header[43]  = (byte) (((totalAudioLen - 44) >> 24) & 0xff);


        rawWaveFile.seek(4); // Write size to RIFF header
        rawWaveFile.write(header, 4, 4);

        rawWaveFile.seek(40); // Write size to Subchunk2Size field
        rawWaveFile.write(header, 40, 4);

        rawWaveFile.close();
    }


    /**
     * Sends -13 with the path in the data bundle under path. With no registered player, nothing is
     * sent.
     */
    private void notifyPlayerRefresh(String path) {
        if (playerMessenger != null){
            try {
                //Prepare bundle
                Bundle bundle = new Bundle();
                bundle.putString("path", path);

                Message msg = Message.obtain(null, -13);
                msg.setData(bundle);
                playerMessenger.send(msg);

                Log.e(logTag, "Refresh message sent to player");

            } catch (RemoteException e1) {
                e1.printStackTrace();
                Log.e(logTag, "Sending Refresh Message to player Failed");
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Both receivers get message -14, but only the player's copy carries the path.
     */
    private void sendRefreshMessage(String path) {

        if (clientMessenger != null) {
            try {
                clientMessenger.send(Message.obtain(null, -14));
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }

        if (playerMessenger != null){
            try {
                //Prepare bundle
                Bundle bundle = new Bundle();
                bundle.putString("path", path);

                Message msg = Message.obtain(null, -14);
                msg.setData(bundle);
                playerMessenger.send(msg);

                Log.e(logTag, "Refresh message sent to player");

            } catch (RemoteException e1) {
                e1.printStackTrace();
                Log.e(logTag, "Sending Refresh Message to player Failed");
            }
        }
    }


    /**
     * Registered on the application context. While it is registered, screen off acquires the
     * partial wake lock and screen on releases it, so the CPU is held awake only while the display
     * is off.
     */
    private void registerScreenReceiver() {

        final IntentFilter filter = new IntentFilter();
        powerManager.isScreenOn();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                    Log.e(logTag, "screen OFF");

                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    Log.e(logTag, "screen ON");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }

        };
        getApplicationContext().registerReceiver(screenReceiver, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught and clears the field, so repeated calls from the several stop paths raise no error.
     */
    private void unregisterScreenReceiver() {
        try {
            try {
                getApplicationContext().unregisterReceiver(screenReceiver);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            screenReceiver = null;
        }
    }

    /**
     * Configures and starts MediaRecorder for AAC or AMR on the recorder thread. On failure it
     * resets to idle through onRecordingError and sends -990 to the client, with arg1 set to 1
     * only for an IOException on API 11 or later and 0 for every other failure.
     */
    private void startMediaRecorder(String path) {
        Log.d("share.RecorderService", "mediaRecorder()");
        // starting blocks startRecording and stopRecording until this method returns.
        starting = true;
        // A recorder left over from an earlier take is released before a new one is built.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }

        RemoteException remoteException = null;
        Boolean illegalState = false;
        Boolean IOErrorOccurred = false;
        Boolean runtimeException = false;

        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: audio source, then output format, then encoder, with
        // the output file set before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(RecorderService.outputFormat);
        mediaRecorder.setAudioEncoder(RecorderService.encoderType);

        Log.d("share.RecorderService", "path = " + path);
        mediaRecorder.setOutputFile(path);
        // AAC records at 44100 Hz and AMR at 8000 Hz, whatever the sampleRate setting is.
        if (encoderType == MediaRecorder.AudioEncoder.AAC) {
            mediaRecorder.setAudioSamplingRate(44100);
        } else {
            mediaRecorder.setAudioSamplingRate(8000);
        }
        mediaRecorder.setAudioChannels(channelCount);

        // The bit-rate setting applies only to AAC; AMR gets no explicit bit rate.
        if (encoderType == MediaRecorder.AudioEncoder.AAC) {
            mediaRecorder.setAudioEncodingBitRate(audioBitRate);
        }

        // IllegalStateException is caught before RuntimeException, its superclass, so each failure
        // kind gets its own flag.
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onRecordingError();
            illegalState = true;
        } catch (IOException e) {
            e.printStackTrace();
            onRecordingError();
            IOErrorOccurred = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            onRecordingError();
            runtimeException = true;
        } finally {
            if (illegalState) {
                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, -990, 0, 0));
                    } catch (RemoteException e2) {
                        remoteException = e2;
                    }
                }
            }
            if (IOErrorOccurred) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB & encoderType == MediaRecorder.AudioEncoder.AAC) {
                    if (clientMessenger != null) {
                        try {
                            clientMessenger.send(Message.obtain(null, -990, 0, 0));
                        } catch (RemoteException e2) {
                            remoteException = e2;
                        }
                    }
                } else {
                    if (clientMessenger != null) {
                        try {
                            clientMessenger.send(Message.obtain(null, -990, 1, 0));
                        } catch (RemoteException e2) {
                            remoteException = e2;
                        }
                    }
                }
            }
            if (runtimeException) {
                if (clientMessenger != null) {
                    try {
                        clientMessenger.send(Message.obtain(null, -990, 0, 0));
                    } catch (RemoteException e2) {
                        remoteException = e2;
                    }
                }
            }
        }

        // A failed send is logged only after the finally block has finished.
        if (remoteException != null) {
            remoteException.printStackTrace();
        }
        // Cleared even after a failure, so later start and stop requests are accepted again.
        starting = false;
    }


    /**
     * Returns the service to idle after MediaRecorder fails to prepare or start. The UI update is
     * sent first, then the flags, timers, notification, meter, wake lock, screen receiver and
     * shake detector are reset and state -4 is committed.
     */
    public void onRecordingError() {
        sendUpdateUi();
        recording = false;
        paused = false;
        resuming = false;

        if (elapsedTimer != null) {
            elapsedTimer.cancel();
        }
        updateTimer(true);

        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
        }

        updateNotification();
        sendLevelReset();
        sendTimerReset();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        unregisterScreenReceiver();

        if (shakeDetector != null) {
            shakeDetector.stop();
        }

        prefsEditor.putInt("STATE_STRING", -4);
        prefsEditor.commit();
    }

    public static int dpToPixels(int dp) {

        // Uses the system display density and truncates the result, so 70 dp at density 2.625
        // gives 183 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
