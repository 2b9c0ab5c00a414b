/*
 * Records the audio of a phone call to a file in a folder chosen in the preferences, and streams
 * level values to one registered client. onCreate turns the preferences into static recording
 * settings through the Set* methods. onStartCommand names the file and starts a worker thread that
 * captures either with AudioRecord, written as WAV or MP3, or with MediaRecorder, written as 3GP
 * or MP4. Every stop path clears isRecording, which ends the worker's loop, and stores STOP_REC in
 * statusPref. After a WAV take, WriteWaveFileHeader patches the header sizes from the file length.
 * For starts flagged fromCdo, CallBr stops the take when the call state becomes idle.
 */
package hr.dortera.android.free.callrecording;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import hr.dortera.android.free.MediaConnectorClient;
import hr.dortera.android.free.R;
import dortera.shared.StorageHelper;
import dortera.shared.myLame;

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

/**
 * Most settings are static fields, so the values written by the static setters are shared by every
 * instance and by the recording thread.
 */
public class CallRecorderService extends Service {
    /**
     * Sent to the client as msg.what when recording cannot start. arg1 is 1 only for the
     * IOException case in mediaRecorder(); every other failure sends 0.
     */
    private static final int FAIL_TO_PREPARE = -990;
    private static final String TAG = CallRecorderService.class.getSimpleName();
    /**
     * The phone-state and outgoing-call actions are registered for CallBr in onStartCommand and
     * handled in CallBr.onReceive.
     */
    private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
    private static final String ACTION_OUT = "android.intent.action.NEW_OUTGOING_CALL";

    Boolean offHook = false, ringing = false, isOffHook = false;

    private Handler handler;
    private SharedPreferences preferencesShared;
    /**
     * Holds either a MediaRecorder.AudioEncoder constant or one of the PCMWAV and MP3 sentinels
     * below. onStartCommand, initializeRecord and the stop paths branch on it.
     */
    private static int Encoder = MediaRecorder.AudioEncoder.AMR_NB;
    private static int outputFormat;
    /**
     * These sentinels are negative, so they stay distinct from the MediaRecorder encoder constants
     * stored in the same Encoder field.
     */
    private static final int PCMWAV = -1000;
    private static final int MP3 = -1001;
    /**
     * Bit rate in bits per second, applied only when the encoder is AAC. SetEncodingBiteRate
     * leaves it unchanged for an unknown choice, and it starts at 0.
     */
    private static int EncodingBiteRate;
    /**
     * MP3 bit rate passed as the last argument of myLame.init. It starts at 96, which is also the
     * fallback in SetMP3BiteRate.
     */
    private static int BIT_RATE = 96;
    /**
     * When true, a finished WAV file is handed to the media scanner. MP3 files are scanned
     * whatever its value.
     */
    public static boolean isMTPReady;
    private boolean recordstarted = false;
    /**
     * Copied from the start intent. It turns off the WAV level meter, and it is the condition for
     * CallBr to stop the take when the call ends.
     */
    private boolean fromCdo = false;
    private int prevSTREAM_DTMFVolume = -1;
    private AudioManager audioManager = null;
    private DateFormat myDateFormat;
    private MediaRecorder mediaRecorder;
    /**
     * Minimum AudioRecord buffer size from initializeRecord. It is the byte count read per WAV
     * chunk and the short count read per MP3 chunk.
     */
    private int bufferSize = 0;
    private AudioRecord recorder = null;
    private Thread recordingThread = null;
    /**
     * Target file of the current take. onStartCommand sets it before the worker thread starts, and
     * the worker reads it.
     */
    File to = null;
    /**
     * Polls MediaRecorder levels every 25 ms. Each new MediaRecorder take replaces it, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer_lastLevel = new Timer();
    private BroadcastReceiver mPowerKeyReceiver = null;
    /**
     * Set by the writer thread when a write fails mid-take. After the loop it selects the error
     * branch, and that branch resets it for the next take.
     */
    private boolean WhileRecIOException = false;
    /**
     * Two pool threads work out level-meter values, so the recording loop does not wait on the
     * peak scan or on Messenger sends.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * True while mediaRecorder() sets up and starts MediaRecorder. stopRecording does nothing
     * while it is set, and onStartCommand will not start another take.
     */
    private boolean recorderIsBusy = false;
    /**
     * True during stopRecording. onStartCommand refuses to start a take while it or recorderIsBusy
     * is set.
     */
    private boolean recorderStopBusy = false;
    /**
     * Path of the current take. stopRecording uses it to patch the WAV header and to scan the
     * file.
     */
    private String fileNameSaved = "";
    private Thread saveFile = null;
    Timer timer;
    private SharedPreferences.Editor editor;
    //CounterBackup
    private int tempFileCounter = 0;
    //filename
    private String currentFileName = "";
    /**
     * Caller name and number from the start intent, used only to build the file name.
     */
    private String name;
    private String phoneNumber;

    /**
     * Command to the service to register a client
     */
    static final int MSG_REGISTER_CLIENT = -1;
    /**
     * Command to the service to unregister a client
     */

    static final int MSG_UNREGISTER_CLIENT = -2;

    /**
     * Recording started state
     */

    private static final int START_REC = -3;

    /**
     * Command to the service to stop recording
     */
    private static final int STOP_REC = -4;
    /**
     * msg.what for level updates. arg1 carries the amplitude, after gain scaling on the
     * AudioRecord paths.
     */
    private static final int UPDATE_LEVEL_BAR = -8;
    /**
     * Sent to the client and stored in statusPref when the output file cannot be opened.
     */
    private static final int FILENOFINDEXCEPTION = -999;
    /**
     * Stored under FC_STRING by onDestroy when the service is destroyed mid-take, next to the
     * saved backup path.
     */
    private static final int FC = 1;
    /**
     * Stored under the FileIOException key when a write fails during a take.
     */
    private static final int WHILERECIOEXCEPTION = -998;
    /**
     * IncomingHandler accepts this code but takes no action on it.
     */
    private static final int PAUSE_REC = -6;
    /**
     * These defaults hold only until onCreate runs the setters with the stored preferences.
     */
    private static int REC_SAMPLE_RATE = 16000;
    private static int REC_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static int RECORDER_BPP = 16;
    private static int REC_CHANNEL_INPUT = 1;
    /**
     * Computed once at class load from REC_CHANNEL_INPUT. After that, SetChannel keeps the two
     * fields in step.
     */
    private static int RECORDER_CHANNELS = (REC_CHANNEL_INPUT == 1) ? AudioFormat.CHANNEL_IN_MONO :
            AudioFormat.CHANNEL_IN_STEREO;
    // Keys
    private static final String STATE_STRING = "STATE_STRING",
            FC_STRING = "FC_STRING";
    /**
     * statusPref key for the path that backUp returns when the service is destroyed mid-take.
     */
    private static final String BACKUP_FILE_NAME = "BACKUP_FILE_NAME";
    private static final String CURRENT_PATH = "CURRENT_PATH";
    private static boolean isRunning = false;
    /**
     * These constants are used as statusPref keys, not as exception types.
     */
    private static final String FileNotFoundException = "FileNotFoundException", FileIOException = "FileIOException";
    /**
     * Name of the private preferences file behind statusPref.
     */
    private static final String PREFS_NAME = "hr.dortera.android.free;";
    /**
     * Output folder from preferences. While it is empty, onStartCommand records nothing.
     */
    private static String dir = "";
    /**
     * Set when a take starts and read by the worker thread and stopRecording to choose AudioRecord
     * or MediaRecorder handling.
     */
    private static boolean isPCMWAV = false;
    private static boolean isMP3 = false;
    /**
     * PCM input for the MP3 encoder. mp3buffer receives the encoded bytes; both are sized in
     * initializeRecord.
     */
    short[] buffer;
    byte[] mp3buffer;
    int audioSource;
    String audio_format;
    File audiofile;
    Toast toast;
    public String Audio_Type;
    private SharedPreferences statusPref;
    /**
     * Loop condition of the recording loop. Every stop path sets it to false, and the worker
     * thread ends its loop at the next check.
     */
    private static boolean isRecording = false;
    /**
     * Result of the last AudioRecord.read, either a count or a negative error code.
     */
    private int SampleLength;
    /**
     * Call-state receiver registered in onStartCommand and unregistered in onDestroy.
     */
    private CallBr br_call;
    /**
     * Returns null, so a client that binds to this service receives no IBinder from it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // TODO: Return the communication channel to the service.
        return null;
    }

    /**
     * Returning true asks the framework to call onRebind when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(getClass().getName(), "UNBIND");
        return true;
    }

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Reply Messenger of the single registered client. While it is null, level updates and failure
     * codes are dropped.
     */
    private Messenger Client;


    /**
     * Saves the file counter. If a take is still running, it finishes it through backUp and
     * records FC and the backup path. It then flags the hosting app and unregisters the call
     * receiver.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // A fresh editor, so the counter and the backup entries are committed together by the
        // single commit below.
        editor = statusPref.edit();
        editor.putInt("CounterBackup", tempFileCounter);
        // Only a running take needs backUp; otherwise the counter alone is saved.
        if (isRecording) {
            final String fileBackupName = backUp();
            editor.putInt(FC_STRING, FC);
            editor.putString(BACKUP_FILE_NAME, fileBackupName);
        }
        editor.commit();

        // The hosting app's flag is set to true whenever the service ends, and onStartCommand sets
        // it to false while the service runs.
        SharedPreferences recordStatePreference = getSharedPreferences("cdoCallRecordFeature", MODE_PRIVATE);
        recordStatePreference.edit().putBoolean("isCallLoadingDisabledInHostingApp", true).commit();
        unregisterReceiver(br_call);

        super.onDestroy();
    }

    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        /**
         * Runs on the thread that created the handler and dispatches client commands. Registering
         * a client replaces any earlier one, so only the latest client gets messages.
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_REGISTER_CLIENT:

                    Client = msg.replyTo;
                    break;

                case MSG_UNREGISTER_CLIENT:

                    Client = null;
                    break;

                // stopSelf leads to onDestroy, which runs backUp if a take is still in progress.
                case -100:

                    stopSelf();
                    break;

                // Stops the take through the normal path. That path does nothing while
                // recorderIsBusy is set.
                case STOP_REC:

                    stopRecording();
                    break;

                case PAUSE_REC:

                    break;
                default:

                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Swiping the task away sets the same hosting-app flag as onDestroy, without stopping the
     * take.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        SharedPreferences recordStatePreference = getSharedPreferences("cdoCallRecordFeature", MODE_PRIVATE);
        recordStatePreference.edit().putBoolean("isCallLoadingDisabledInHostingApp", true).commit();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Reads every recording preference once and pushes it into the static settings. It also loads
     * statusPref, the saved counter and the output folder.
     */
    public void onCreate() {

        Log.d(TAG, "onCreate()");
        handler = new Handler();
        // Used for the timestamp part of each file name. It follows the device locale, so month
        // names vary with the language.
        myDateFormat = new SimpleDateFormat("MMM-dd-yyyy_HH-mm-ss", getResources().getConfiguration().locale);
        preferencesShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // List preferences are stored as strings and parsed here. A non-numeric value throws
        // NumberFormatException. With the defaults the choice is WAV, 48000 bps AAC, gain 10 and
        // an MP3 choice of -1, which gives 96 kbps.
        int encodingFormat = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_encoding_format_key), "1"));
        int acc_settings = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_acc_settings_key), "0"));
        // Integer gain in tenths. SetGain turns 10 into 1.0, which the write loops treat as no
        // scaling.
        int mic_gain = preferencesShared.getInt(getResources().getString(R.string.pref_mic_gain_key), 10);
        int MP3_BitRate = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_mp3_bit_rate_key), "-1"));

        Log.d(TAG, "onCreate()   encodingFormat="+encodingFormat+",     acc_settings="+acc_settings+",    mic_gain="+mic_gain+",    mp3_bitrate="+MP3_BitRate);
        SetMP3BiteRate(MP3_BitRate);
        SetGain(mic_gain);
        SetEncoder(encodingFormat);
        SetEncodingBiteRate(acc_settings);
        int Sampling = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_sampling_key), "0"));
        boolean pcm = preferencesShared.getBoolean(getResources().getString(R.string.pref_pcm_key), true);
        boolean stereo = preferencesShared.getBoolean(getResources().getString(R.string.pref_stereo_key), false);
        Log.d(TAG, "onCreate()   sampleRate="+Sampling+",    pcm="+pcm+",    stereo="+stereo);
        // Maps the stored choice to Hz. For example, choice 3 gives 44100 and choice -1 gives
        // 8000; any unlisted value falls back to 16000.
        switch (Sampling) {
            case 0:
                SetSampleRate(16000);
                break;
            case 1:
                SetSampleRate(22050);
                break;
            case -1:
                SetSampleRate(8000);
                break;
            case 2:
                SetSampleRate(32000);
                break;

            case 3:
                SetSampleRate(44100);
                break;

            case 4:
                SetSampleRate(48000);
                break;
            default:
                SetSampleRate(16000);
                break;
        }

        // The AudioRecord format stays 16-bit in both cases. Choosing 8 only changes how the WAV
        // loop writes each sample.
        if (pcm) {
            SetPCM(16);
        } else {
            SetPCM(8);
        }

        if (stereo) {
            SetChannel(2);
        } else {
            SetChannel(1);
        }
        /*
        * Isrunning is here for starting service
        * 
        * */
        isRunning = true;
        // Private preferences that carry state codes, error codes and the backup entries between
        // runs.
        statusPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        //restoring backup
        //CounterBackup
        tempFileCounter = statusPref.getInt("CounterBackup", 0);
        // The folder is read only when storage is available. Otherwise dir keeps its earlier
        // static value, which starts out empty.
        StorageHelper storageHelper = new StorageHelper();
        if (storageHelper.isAvailable()) {
            dir = preferencesShared.getString(getResources().getString(R.string.pref_location_key), "");
        }
        Log.d(TAG, "onCreate()    statusPref="+statusPref+",    tempFileCounter="+tempFileCounter+",    dir = "+dir);
    }

    /**
     * Finishes any leftover state, reads the caller details and builds the file path. It then
     * starts the capture thread unless dir is empty or a start or stop is in progress, and it
     * registers the call receiver.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        editor = statusPref.edit();
        int state = statusPref.getInt(STATE_STRING, 0);
        // A START_REC left in the preferences while nothing is recording is reset to 0. Both
        // operands are booleans, so the single & gives the same result as &&.
        if (state == START_REC & !isRecording) {
            editor.putInt(STATE_STRING, 0);
            editor.commit();
        }
        // These extras come from the start intent and shape both the file name and the stop
        // behaviour.
        fromCdo = intent.getBooleanExtra("fromCdo", false);
        phoneNumber = intent.getStringExtra("phoneNumber");
        name = intent.getStringExtra("name");
        // The encoder is read again on every start, so a format change made after onCreate still
        // applies. The other settings keep their onCreate values.
        int encodingFormat = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_encoding_format_key), "1"));
        SetEncoder(encodingFormat);
        // A missing phoneNumber extra becomes the text "null" in the name (string concatenation).
        // An empty or missing name adds no suffix, and the extension follows the encoder. Example:
        // "12345_Ann_Jan-05-2020_10-30-00.wav".
        String filename = phoneNumber + (TextUtils.isEmpty(name) ? "" : "_" + name);

        // SetEncoder only ever stores one of these four values, so exactly one of the branches
        // below builds the target file.
        if(Encoder==MediaRecorder.AudioEncoder.AMR_NB)
        {
            to = new File(dir, filename+ "_"
                    + myDateFormat.format(new Date(System.currentTimeMillis()))
                    + ".3gp");
        }

        if(Encoder==MediaRecorder.AudioEncoder.AAC)
        {
            to = new File(dir, filename+ "_"
                    + myDateFormat.format(new Date(System.currentTimeMillis()))
                    + ".mp4");
        }

        if(Encoder==MP3)
        {
            to = new File(dir, filename+ "_"
                    + myDateFormat.format(new Date(System.currentTimeMillis()))
                    + ".mp3");
        }

        if(Encoder==PCMWAV)
        {
            to = new File(dir, filename+ "_"
                    + myDateFormat.format(new Date(System.currentTimeMillis()))
                    + ".wav");
        }
        audiofile = to;

        File externalPath = Environment
                .getExternalStorageDirectory();
        String externalPathString = externalPath.getAbsolutePath();
        // fileNameSaved serves stopRecording, and currentFileName serves backUp. Both point at the
        // same path here.
        fileNameSaved = to.getPath();
        currentFileName = fileNameSaved;
        Log.d(TAG, "onStartCommand()   state="+state+",   isRecording="+isRecording+",    fileNameSaved="+fileNameSaved+",   recorderIsBusy="+recorderIsBusy+",    recorderStopBusy="+recorderStopBusy);

        // With no folder set, nothing is recorded, but the call receiver is still registered
        // below.
        if (!dir.equals("")) {
            // A new take starts only when no MediaRecorder setup and no stop is in progress.
            if (!recorderIsBusy & !recorderStopBusy) {
                Log.d(TAG, "startRecording #1");
                timer = new Timer();
                // WAV and MP3 are captured with AudioRecord; the other encoders use MediaRecorder.
                isPCMWAV = Encoder == PCMWAV;
                isMP3 = Encoder == MP3;
                // initializeRecord runs here on the calling thread, so the AudioRecord and encoder
                // buffers exist before the worker thread uses them.
                if (Encoder == PCMWAV | Encoder == MP3) {
                    initializeRecord();
                }
                // Registers the screen on/off receiver, which stopError, stopWhileRecError and
                // backUp remove.
                registBroadcastReceiver();
                try {
                    // Set before the thread starts; otherwise the write loop would see false and
                    // end at once.
                    isRecording = true;
                    recordingThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "startRecording #2");
                            // The AudioRecord path blocks inside writeAudioDataToFile until
                            // isRecording turns false, and the header patch happens on stop.
                            if (isPCMWAV | isMP3) {
                                recorder.startRecording();
                                writeAudioDataToFile(to);
                                return;
                            }
                            Log.d(TAG, "startRecording #4");
                            // MediaRecorder writes the file itself, so this thread only starts it
                            // and schedules the level polling.
                            mediaRecorder(to);
                            // The field's first Timer, or the last recording's, is replaced.
                            timer_lastLevel.cancel();
                            timer_lastLevel = new Timer();
                            timer_lastLevel.purge();
                            // A 0 ms delay and a 25 ms period give 40 polls per second for as long
                            // as the timer lives.
                            timer_lastLevel.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    MediaRecorderSendSample();
                                }

                            }, 0, 25);
                        }

                    }, "AudioRecorder Thread");
                    recordingThread.start();
                } catch (NullPointerException e) {
                    // Only failures thrown on this thread while creating or starting the worker
                    // land here. Errors inside run() are handled on the worker thread.
                    Log.d(TAG, "recording exception 1");
                    //send a meesage to UI to show a toast
                    if (Client != null) {
                        try {
                            Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                    Log.d(TAG, "startRecording #5");

                } catch (IllegalStateException error) {
                    Log.d(TAG, "recording exception 2");
                    //send a meesage to UI to show a toast
                    if (Client != null) {
                        try {
                            Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }

                    Log.d(TAG, "startRecording #6");
                }

            }
        } else {
            Log.d(TAG, "startRecording #7");
        }
        // The flag stays false while the service runs, and onDestroy, onTaskRemoved and CallBr set
        // it back to true.
        SharedPreferences recordStatePreference = getSharedPreferences("cdoCallRecordFeature", MODE_PRIVATE);
        recordStatePreference.edit().putBoolean("isCallLoadingDisabledInHostingApp", false).commit();

        // br_call holds the receiver from the latest start, and that is the one onDestroy
        // unregisters.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OUT);
        filter.addAction(ACTION_IN);
        br_call = new CallBr();
        registerReceiver(br_call, filter);
        // START_NOT_STICKY: if the process is killed, the service is not recreated until another
        // start intent arrives.
        return Service.START_NOT_STICKY;
    }

    private void startAlteringMediaSettings() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int prevMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int prevSTREAM_DTMFVolume = audioManager.getStreamVolume(AudioManager.STREAM_DTMF);
        int prevSTREAM_SYSTEMVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int prevSTREAM_VOICE_CALLVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int max_music_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "startAlteringMediaSettings()    prevMusicVolume = " + prevMusicVolume + ",     " +
                "prevSTREAM_DTMFVolume = " + prevSTREAM_DTMFVolume + ",      prevSTREAM_SYSTEMVolume = "
                + prevSTREAM_SYSTEMVolume+",       prevSTREAM_VOICE_CALLVolume = "+prevSTREAM_VOICE_CALLVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF), AudioManager.FLAG_SHOW_UI);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_SHOW_UI);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), AudioManager.FLAG_SHOW_UI);
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setSpeakerphoneOn(false);
        Log.d(TAG, "startAlteringMediaSettings()    new prevMusicVolume = " + prevMusicVolume + ",     " +
                "prevSTREAM_DTMFVolume = " + prevSTREAM_DTMFVolume + ",      prevSTREAM_SYSTEMVolume = "
                + prevSTREAM_SYSTEMVolume+",       prevSTREAM_VOICE_CALLVolume = "+prevSTREAM_VOICE_CALLVolume);
    }

    private void stopAlteringSystemSettings() {
    }

    /*
     * Setters for the recording preferences
     */
    public static void SetEncoder(int value) {
        // Choices -1 and 0 select a MediaRecorder encoder together with its container. Choices 1
        // and 2 select the AudioRecord-based WAV and MP3 paths and leave outputFormat unchanged.
        // Any other value keeps the previous encoder.
        switch (value) {
            case -1:
                Encoder = MediaRecorder.AudioEncoder.AMR_NB;
                outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
                break;
            case 0:
                Encoder = MediaRecorder.AudioEncoder.AAC;
                outputFormat = MediaRecorder.OutputFormat.MPEG_4;
                break;
            case 1:
                Encoder = PCMWAV;
                break;
            case 2:
                Encoder = MP3;
                break;
            default:
                break;
        }

    }

    public static void SetEncodingBiteRate(int value) {


        // The values are in bits per second and apply only to AAC. An unknown choice leaves the
        // current value, so a first unknown value leaves it at 0.
        switch (value) {
            case 0:
                EncodingBiteRate = 48000;
                break;
            case 1:
                EncodingBiteRate = 64000;
                break;

            case -1:
                EncodingBiteRate = 24000;
                break;

            default:
                break;
        }
    }

    public static void SetMP3BiteRate(int value) {


        // The values are in kbps for myLame.init. For example, choice 2 gives 192, and any
        // unlisted choice gives 96.
        switch (value) {
            case 0:
                BIT_RATE = 128;
                break;
            case 1:
                BIT_RATE = 160;
                break;

            case -1:
                BIT_RATE = 96;
                break;

            case 2:
                BIT_RATE = 192;
                break;
            case -2:
                BIT_RATE = 64;
                break;

            case 3: BIT_RATE = 256;
                break;
            case 4: BIT_RATE = 320;
                break;

            default:
                BIT_RATE = 96;
                break;
        }
    }

    /**
     * Scale factor for recorded samples and level values. Values between -1.0 and 1.0 leave
     * samples untouched.
     */
    private static float GAIN = 1.0f;

    public static void SetGain(float value) {
        // Tenths to factor: 25 gives 2.5, so samples are multiplied by it; -20 gives -2.0, so
        // samples are divided by 2; any value from -10 to 10 gives no scaling.
        GAIN = value / 10.0f;
    }

    public static void SetSampleRate(int input) {
        // The rate is not checked here. An unsupported rate shows up later, when AudioRecord is
        // created or MediaRecorder is prepared.
        REC_SAMPLE_RATE = input;

    }

    public static void SetPCM(int PCM) {
        // Every case keeps 16-bit capture. Only RECORDER_BPP changes, and it drives the WAV
        // header, the 8-bit write path and the MP3 buffer size.
        switch (PCM) {
            case 8:
                REC_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                RECORDER_BPP = 8;
                break;
            case 16:
                REC_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                RECORDER_BPP = 16;
                break;
            default:
                REC_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
                RECORDER_BPP = 16;
                break;

        }
    }

    public static void SetChannel(int input) {
        // Values other than 1 and 2 leave both channel fields unchanged.
        switch (input) {

            case 1:
                //mono
                REC_CHANNEL_INPUT = input;
                RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
                break;
            case 2:
                //stereo
                REC_CHANNEL_INPUT = input;
                RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
                break;

        }
    }

    /**
     * Creates the AudioRecord from the current static settings. For MP3 it also initialises the
     * encoder and sizes both buffers from the sample rate, sample width and channel count.
     */
    private void initializeRecord() throws IllegalArgumentException {
        Log.d(TAG, "initializeRecord()");
        // A negative error code from getMinBufferSize is passed on unchanged to the AudioRecord
        // constructor below.
        bufferSize = AudioRecord.getMinBufferSize(REC_SAMPLE_RATE, RECORDER_CHANNELS, REC_ENCODING);
        Log.d(TAG, String.valueOf(bufferSize));
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                REC_SAMPLE_RATE,
                RECORDER_CHANNELS,
                REC_ENCODING,
                bufferSize);
        if (Encoder == MP3) {
            myLame.init(REC_SAMPLE_RATE, REC_CHANNEL_INPUT, REC_SAMPLE_RATE, BIT_RATE);
            // At 16 kHz, 16-bit mono this is 16000 * 2 * 1 * 5 = 160000 shorts.
            buffer = new short[REC_SAMPLE_RATE * (RECORDER_BPP / 8) * REC_CHANNEL_INPUT * 5];
            // For 160000 shorts this is 7200 + 160000 * 2 * 1.25 = 407200 bytes of room for one
            // encode call.
            mp3buffer = new byte[(int) (7200 + buffer.length * 2 * 1.25)];

        }
    }

    /**
     * Runs on the worker thread. It writes the WAV header and little-endian samples, or MP3
     * frames, until isRecording turns false, then flushes and closes the stream. If a write
     * failed, it records that error in statusPref instead.
     */
    private void writeAudioDataToFile(File file) {
        boolean isWasMP3 = false;
        Log.d(TAG, "writeAudioDataToFile()     TempFile/dir " + (file));
        // One chunk of raw bytes per read. In the header below, ByteRate for 16 kHz mono at 16
        // bits comes to 16000 * 1 * 2 = 32000.
        byte data[] = new byte[bufferSize];
        //Only for wav
        byte[] rawHeader = {
                //RIFF/WAVE header
                //RIFF
                0x52, 0x49, 0x46, 0x46,
                //ChunkSize placeholder
                0x24, 0, 0, 0,
                //WAVE
                0x57, 0x41, 0x56, 0x45,
                //fmt
                0x66, 0x6d, 0x74, 0x20,
                //Subchunk1Size, 16 for PCM
                0x10, 0, 0, 0,
                //AudioFormat, 1 for PCM
                0x1, 0,
                //NumChannels, 1: mono, 2:stereo
                (byte) REC_CHANNEL_INPUT, 0x0,
                //SampleRate, 8000, 11025, 22050, ...
                (byte) (REC_SAMPLE_RATE & 0xff),
                (byte) ((REC_SAMPLE_RATE >> 8) & 0xff),
                (byte) ((REC_SAMPLE_RATE >> 16) & 0xff),
                (byte) ((REC_SAMPLE_RATE >> 24) & 0xff),
                //ByteRate = SampleRate * NumChannels * BitsPerSample/8
                (byte) ((REC_SAMPLE_RATE * REC_CHANNEL_INPUT * (RECORDER_BPP / 8)) & 0xff),
                (byte) (((REC_SAMPLE_RATE * REC_CHANNEL_INPUT * (RECORDER_BPP / 8)) >> 8) & 0xff),
                (byte) (((REC_SAMPLE_RATE * REC_CHANNEL_INPUT * (RECORDER_BPP / 8)) >> 16) & 0xff),
                (byte) (((REC_SAMPLE_RATE * REC_CHANNEL_INPUT * (RECORDER_BPP / 8)) >> 24) & 0xff),
                //BlockAlign = NumChannels * BitsPerSample/8
                (byte) (REC_CHANNEL_INPUT * (RECORDER_BPP / 8)), 0x0,
                //BitsPerSample 8bits, 16bits...
                (byte) RECORDER_BPP, 0,
                //Subchunk2ID
                0x64, 0x61, 0x74, 0x61,
                //Subchunk2Size, value should be added afterwards
                0, 0, 0, 0
        };

        Log.d(TAG, "BufferSize " + bufferSize);
        Log.d(TAG, "PCM " + RECORDER_BPP);
        Log.d(TAG, "Sample Rate " + REC_SAMPLE_RATE);
        Log.d(TAG, "Channel " + REC_CHANNEL_INPUT);
        DataOutputStream output = null;

        try {
            // Opening fails with FileNotFoundException when the folder is missing or cannot be
            // written, and that leads to stopError.
            output = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));

            if (output != null) {
                Log.d(TAG, "writeAudioDataToFile() #1");
                if (isPCMWAV) {
                    Log.d(TAG, "writeAudioDataToFile() #2");
                    // The header goes first; its two size fields are patched after the stop.
                    try {
                        // A failed header write is only logged, and the capture loop still runs.
                        output.write(rawHeader);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    while (isRecording) {
                        // Returns the number of bytes read or a negative error code. With a
                        // negative value the sample loop runs zero times, and the meter receives
                        // 0.
                        SampleLength = recorder.read(data, 0, bufferSize);
                        Log.d(TAG, "writeAudioDataToFile()     SampleLength = " + SampleLength);
                        // The level meter is fed only for starts that are not flagged fromCdo.
                        if (!fromCdo) {
                            SendSample(SampleLength, data);
                        }
                        short sample = 0;
                        try {
                            // Each pair of bytes is one little-endian 16-bit sample.
                            for (int i = 0; i < SampleLength; i += 2) {
                                if (RECORDER_BPP == 8) {
                                    // The 8-bit path keeps the high byte and shifts it to
                                    // unsigned. For example, 4660 gives 4660 / 256 + 128 = 146,
                                    // and -256 gives -1 + 128 = 127.
                                    sample = (short) ((data[i + 1] & 0xFF) << 8 | data[i] & 0xFF);
                                    if (GAIN > 1.0f) {
                                        // The compound assignment multiplies in float and narrows
                                        // the result back to short.
                                        sample *= GAIN;
                                    } else if (GAIN < -1.0f) {
                                        sample /= -GAIN;
                                    }
                                    output.write(((short) (sample / 256 + 128)) & 0xff);
                                } else {
                                    sample = (short) ((data[i + 1] & 0xFF) << 8 | data[i] & 0xFF);
                                    if (GAIN > 1.0f) {
                                        sample *= GAIN;
                                    } else if (GAIN < -1.0f) {
                                        sample /= -GAIN;
                                    }
                                    // Low byte first, then high byte, so the WAV data stays
                                    // little-endian.
                                    output.write(sample & 0xff);
                                    output.write(sample >> 8);
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Log.d(TAG, "Index out of bounds here probably buffer length is not pair number");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d(TAG, "writeAudioDataToFile() #3");
                            try {
                                output.flush();
                            } catch (IOException e1) {
                                //quit here
                                e1.printStackTrace();
                                Log.d(TAG, "writeAudioDataToFile() #4");
                            } finally {
                                try {
                                    output.close();
                                    // Besides clearing isRecording, this starts the WAV header
                                    // patch on a separate thread.
                                    stopRecording();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                    Log.d(TAG, "writeAudioDataToFile() #5");
                                }
                            }
                            // This applies only when stopRecording returned early because
                            // MediaRecorder setup was busy.
                            if (isRecording) {
                                stopWhileRecError();
                            }
                            WhileRecIOException = true;
                        }
                    }
                } else if (isMP3) {
                    Log.d(TAG, "writeAudioDataToFile() #6");
                    isWasMP3 = true;
                    while (isRecording) {
                        // bufferSize, a byte count, is used here as the number of shorts to read,
                        // so buffer must hold at least that many.
                        SampleLength = recorder.read(buffer, 0, bufferSize);
                        // MP3 level values are sent for every take, whatever fromCdo is.
                        SendSampleMP3(SampleLength, buffer);
                        Log.e("TEST", String.valueOf(SampleLength));
                        int encResult;
                        // Only the samples just read are scaled before encoding, using the same
                        // thresholds as the WAV path.
                        if (GAIN > 1.0f | GAIN < -1.0f) {
                            Log.e("TEST", String.valueOf(GAIN));
                            for (int i = 0; i < SampleLength; i++) {
                                if (GAIN > 1.0f) {
                                    buffer[i] *= GAIN;
                                } else if (GAIN < -1.0f) {
                                    buffer[i] /= -GAIN;
                                }
                            }
                            // encResult is used as the count of encoded bytes in mp3buffer that
                            // are written out.
                            encResult = myLame.encode(buffer, buffer, SampleLength, mp3buffer, mp3buffer.length);
                        } else {
                            encResult = myLame.encode(buffer, buffer, SampleLength, mp3buffer, mp3buffer.length);
                        }

                        try {
                            output.write(mp3buffer, 0, encResult);
                        } catch (IOException ex) {
                            Log.d(TAG, "writeAudioDataToFile() #7");
                            ex.printStackTrace();

                            try {
                                final int flushResult = myLame.flush(mp3buffer);
                                if (flushResult != 0) {
                                    try {
                                        output.write(mp3buffer, 0, flushResult);
                                    } catch (IOException e) {
                                        // ignored
                                    }
                                }
                                output.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "writeAudioDataToFile() #8");
                            } finally {
                                try {
                                    output.close();
                                    stopRecording();
                                } catch (IOException e) {
                                    Log.d(TAG, "writeAudioDataToFile() #9");
                                    e.printStackTrace();
                                }
                            }

                            if (isRecording) {
                                stopWhileRecError();
                            }
                            WhileRecIOException = true;

                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "WriteAudioDataToFile    " + FileNotFoundException + " caught");
            stopError();
        }
        // On a normal end, any bytes left in the MP3 encoder are written before the stream is
        // flushed and closed. The null checks cover the case where the file never opened.
        if (!WhileRecIOException) {
            try {
                if (isWasMP3) {
                    final int flushResult = myLame.flush(mp3buffer);
                    try {
                        if (flushResult != 0) {
                            output.write(mp3buffer, 0, flushResult);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                }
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
                    Log.d(TAG, "file closed, recorded sucessfull");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(TAG, "Error while recording file IO error");
            editor = statusPref.edit();
            editor.putInt(FileIOException, WHILERECIOEXCEPTION);
            editor.commit();
            WhileRecIOException = false;
        }
    }

    /**
     * Configures and starts a MediaRecorder for the given file. If setup fails, it marks the take
     * stopped and sends FAIL_TO_PREPARE to the client. recorderIsBusy stays set for the whole call
     * so stopRecording cannot run during setup.
     */
    private void mediaRecorder(File path) {
        Log.d(TAG, "mediaRecorder()    path = " + path);
        recorderIsBusy = true;
        // Any earlier instance is released before a new one takes its place.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        Boolean errorIO = false, errorGeneral = false, illegalState = false;

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires the source, then the output format, then the encoder and output
        // file, and all of them before prepare.
        mediaRecorder.setOutputFormat(outputFormat);
        try {

            // If the chosen encoder is rejected, AMR_NB is used instead.
            mediaRecorder.setAudioEncoder(Encoder);
        } catch (Exception e) {

            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        Log.d(TAG, "path = " + path);
        mediaRecorder.setOutputFile(path.getPath());
        // These rates are fixed: 44100 Hz for AAC and 8000 Hz for everything else. The sample-rate
        // preference only affects AudioRecord.
        if (Encoder == MediaRecorder.AudioEncoder.AAC) {
            mediaRecorder.setAudioSamplingRate(44100);
        } else {
            mediaRecorder.setAudioSamplingRate(8000);
        }
        mediaRecorder.setAudioChannels(REC_CHANNEL_INPUT);
        if (Encoder == MediaRecorder.AudioEncoder.AAC) {
            mediaRecorder.setAudioEncodingBitRate(EncodingBiteRate);
        }

        try {
            // start runs only if prepare succeeded, because both share this try.
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaRecorderExceptionHandler();
            illegalState = true;

        } catch (IOException e) {
            mediaRecorderExceptionHandler();
            errorIO = true;
        } catch (Exception e) {
            // fall back to AAC in an MPEG-4 container
            try {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (Exception e1) {
                mediaRecorderExceptionHandler();
                errorGeneral = true;
            }
        } finally {
            if (illegalState && Client != null) {
                try {
                    Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
                } catch (RemoteException ee) {
                    ee.printStackTrace();
                }
            }

            if (errorIO) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB & Encoder == MediaRecorder.AudioEncoder.AAC) {
                    if (Client != null) {
                        try {
                            Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
                        } catch (RemoteException ee) {
                            ee.printStackTrace();
                        }
                    }
                } else {
                    if (Client != null) {
                        try {
                            Client.send(Message.obtain(null, FAIL_TO_PREPARE, 1, 0));
                        } catch (RemoteException ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            }
            if (errorGeneral) {
                if (Client != null) {
                    try {
                        Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
                    } catch (RemoteException ee) {
                        ee.printStackTrace();
                    }
                }
            }
            // Cleared in finally, so stopRecording works again after both success and failure.
            recorderIsBusy = false;
        }

    }


    /**
     * Works out the peak positive 16-bit value of one WAV chunk on the executor, scales it by GAIN
     * and sends it as a level update.
     */
    private void SendSample(final int SampleLength, final byte[] DataIn) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                short byteToShort;
                // Starting from 0 means a chunk whose samples are all negative or silent reports
                // 0.
                int amp = 0;
                Log.d(TAG, "SendSmaple()   SampleLength = " + SampleLength);
                try {
                    // Stopping at SampleLength - 1 keeps i + 1 inside the bytes that were read.
                    // For example, bytes 0x10 and 0x27 give 0x2710 = 10000.
                    for (int i = 0; i < SampleLength - 1; i += 2) {
                        try {
                            byteToShort = (short) ((DataIn[i + 1] << 8) | (DataIn[i] & 0xFF));
                            if (amp < byteToShort) {
                                amp = byteToShort;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // The int amplitude is scaled with the same thresholds as the samples themselves.
                if (GAIN > 1.0f) {
                    amp *= GAIN;
                } else if (GAIN < -1.0f) {
                    amp /= -GAIN;
                }
                if (Client != null) {
                    try {
                        Client.send(Message.obtain(null, UPDATE_LEVEL_BAR, amp, 0));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Timer callback that forwards MediaRecorder's peak amplitude to the client.
     */
    private void MediaRecorderSendSample() {
        // stopRecording cancels this timer; a tick that is already running sends nothing once
        // isRecording is false.
        if (isRecording) {
            try {
                // getMaxAmplitude returns the peak since the previous call, so each 25 ms tick
                // reports its own slice. Zero readings are not sent.
                int sample = mediaRecorder.getMaxAmplitude();
                if (sample > 0 & Client != null) {
                    try {
                        Client.send(Message.obtain(null, UPDATE_LEVEL_BAR, sample, 0));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                Log.d(TAG, "recording exception 3");
                e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.d(TAG, "recording exception 4");
                e.printStackTrace();
            } catch (RuntimeException e) {
                Log.d(TAG, "recording exception 5");
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the take. It releases AudioRecord or MediaRecorder, schedules the WAV header patch or
     * the media scan, cancels the timers and stores STOP_REC. It does nothing while MediaRecorder
     * setup is in progress.
     */
    private void stopRecording() {
        Log.d(TAG, "stopRecording()");
        if (!recorderIsBusy) {
            recorderStopBusy = true;
            // stops the recording activity
            isRecording = false;

            // AudioRecord takes: stopping the capture lets the worker loop read its last chunk and
            // close the file.
            if (isPCMWAV | isMP3) {
                try {
                    if (recorder != null) {
                        recorder.stop();
                        Log.d(TAG, "Recording stopped1");
                        recorder.release();
                        Log.d(TAG, "recorder released");
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "filename: " + fileNameSaved);

                // The header patch runs on its own thread, so a caller such as CallBr on the main
                // thread does not wait on file I/O.
                if (isPCMWAV) {
                    saveFile = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // The patched sizes come from the file length at the moment this
                                // thread runs.
                                WriteWaveFileHeader(fileNameSaved);
                                if (isMTPReady) {
                                    MediaConnectorClient client = new MediaConnectorClient(fileNameSaved);
                                    MediaScannerConnection scanner = new MediaScannerConnection(
                                            CallRecorderService.this, client);
                                    client.setScanner(scanner);
                                    scanner.connect();
                                }

                                // The flag is cleared only after a successful patch. On an
                                // IOException it stays set.
                                isPCMWAV = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    saveFile.start();
                } else {
                    // MP3 files go straight to the media scanner, whatever isMTPReady is.
                    MediaConnectorClient client = new MediaConnectorClient(fileNameSaved);
                    MediaScannerConnection scanner = new MediaScannerConnection(
                            CallRecorderService.this, client);
                    client.setScanner(scanner);
                    scanner.connect();
                    isMP3 = false;
                }
            } else {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // so every failure is caught and only logged.
                try {
                    if (mediaRecorder != null) {
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;

                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "recording stoppe1.1");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    Log.e(TAG, "recording stopped1.2");
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    Log.e(TAG, "recording stopped1.3");
                    e.printStackTrace();
                }
            }

            if (timer != null) {
                timer.cancel();
            }
            // Cancelling a Timer that is already cancelled is harmless, so this line runs on every
            // stop.
            timer_lastLevel.cancel();
            // editor is the one created in onStartCommand, so STOP_REC is committed to statusPref.
            editor.putInt(STATE_STRING, STOP_REC);
            editor.commit();

            Log.e(TAG, "recording stopped2");
            recorderStopBusy = false;

        }
    }

    /**
     * Called from the writer thread after a failed write when stopRecording did not clear
     * isRecording. It stops AudioRecord, removes the screen receiver and stores STOP_REC.
     */
    private void stopWhileRecError() {
        editor = statusPref.edit();
        // stops the recording activity
        isRecording = false;
        isPCMWAV = false;
        isMP3 = false;
        if (recorder != null) {
            recorder.stop();
            Log.d(TAG, "Recording stopped");
            recorder.release();
            Log.d(TAG, "recorder released");
        }
        unregisterReceiver();
        editor.putInt(STATE_STRING, STOP_REC);

        editor.commit();
    }


    /**
     * Tears down a take whose file could not be opened, then sends FILENOFINDEXCEPTION and stores
     * it in statusPref. Only the WAV encoder stops AudioRecord here; every other encoder goes to
     * the MediaRecorder branch, where a null instance is caught.
     */
    private void stopError() {
        // stops the recording activity
        isRecording = false;
        isPCMWAV = false;
        isMP3 = false;

        if (Encoder == PCMWAV) {
            if (recorder != null) {
                recorder.stop();
                Log.d(TAG, "Recording stopped");
                recorder.release();
                Log.d(TAG, "recorder released");
            }
        } else {
            try {
                if (timer_lastLevel != null) {
                    timer_lastLevel.cancel();
                }
                mediaRecorder.stop();
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver();
        editor.putInt(STATE_STRING, STOP_REC);
        editor.commit();

        // The message text is looked up but only logged.
        final String temp = getResources().getString(R.string.storageacceserorr);
        Log.d(TAG, "temp = " + temp);
        // The error code is stored only when a client is registered and the send succeeds.
        if (Client != null) {
            try {
                Client.send(Message.obtain(null, FILENOFINDEXCEPTION, 0, 0));
                editor = statusPref.edit();
                editor.putInt(FileNotFoundException, FILENOFINDEXCEPTION);
                editor.commit();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the screen receiver from the application context. If it is not registered,
     * unregisterReceiver throws IllegalArgumentException and the field is cleared.
     */
    private void unregisterReceiver() {
        try {
            try {

                getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException e) {
            mPowerKeyReceiver = null;
        }
    }


    /**
     * Registers a new screen on/off receiver for each take. It only logs the two events.
     */
    private void registBroadcastReceiver() {
        final IntentFilter theFilter = new IntentFilter();
        /** System Defined Broadcast */
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);


        mPowerKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();
                if (strAction.equals(Intent.ACTION_SCREEN_OFF) || strAction.equals(Intent.ACTION_SCREEN_ON)) {

                    if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
                        Log.d(TAG, "screen OFF");
                    } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                        Log.d(TAG, "screen ON");
                    }
                }
            }
        };

        getApplicationContext().registerReceiver(mPowerKeyReceiver, theFilter);

    }

    /**
     * Same idea as SendSample, but for MP3 shorts. It looks at every second value, so SampleLength
     * 4 checks indices 0 and 2.
     */
    private void SendSampleMP3(final int SampleLength, final short[] DataIn) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                short byteToShort;
                int amp = 0;

                try {
                    for (int i = 0; i < SampleLength - 1; i += 2) {
                        try {
                            byteToShort = (DataIn[i]);
                            if (amp < byteToShort) {
                                amp = byteToShort;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (GAIN > 1.0f) {
                    amp *= GAIN;
                } else if (GAIN < -1.0f) {
                    amp /= -GAIN;
                }
                if (Client != null) {
                    try {
                        Client.send(Message.obtain(null, UPDATE_LEVEL_BAR, amp, 0));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Follows phone-state and outgoing-call broadcasts. On IDLE it stops a fromCdo take and sets
     * the hosting-app flag.
     */
    public class CallBr extends BroadcastReceiver {
        Bundle bundle;
        String state;
        String inCall, outCall;
        public boolean wasRinging = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction().equals(ACTION_IN))) {
                if ((bundle = intent.getExtras()) != null) {
                    state = bundle.getString(TelephonyManager.EXTRA_STATE);
                    if ((state.equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                        inCall = bundle
                                .getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                        Log.d(TAG, "Phone State RINGING");

                    } else if ((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))) {
                        Log.d(TAG, "Phone State OFFHOOK");
                    } else if ((state.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
                        // Only takes started with fromCdo end here. Other takes keep running until
                        // STOP_REC arrives or the service is stopped.
                        if (isRecording) {
                            Log.d(TAG, "stop recording");
                            SharedPreferences recordStatePreference = getSharedPreferences("cdoCallRecordFeature", MODE_PRIVATE);
                            if (fromCdo) {
                                Log.d(TAG, "setting wasRecorded to true");
                                // Tells the hosting app that the call just ended was recorded.
                                recordStatePreference.edit().putBoolean("wasLastCallRecorded", true).commit();
                                fromCdo = false;
                                CallRecorderService.this.stopRecording();
                                // Set again here because stopRecording returns without changes
                                // while MediaRecorder setup is busy.
                                isRecording = false;
                            }
                        }
                        Log.d(TAG, "Phone State IDLE");
                        // Written on every IDLE, whether or not a take was running.
                        SharedPreferences recordStatePreference = getSharedPreferences("cdoCallRecordFeature", MODE_PRIVATE);
                        recordStatePreference.edit().putBoolean("isCallLoadingDisabledInHostingApp", true).commit();
                    }
                }
            } else if (intent.getAction().equals(ACTION_OUT)) {
                if ((bundle = intent.getExtras()) != null) {
                    // Stores the dialled number from the outgoing-call broadcast.
                    outCall = intent
                            .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                }
            }

        }

    }

    /**
     * Marks the take stopped and stores STOP_REC. It does not release the MediaRecorder; that
     * happens at the next setup or stop.
     */
    public void mediaRecorderExceptionHandler() {
        isRecording = false;
        editor.putInt(STATE_STRING, STOP_REC);
        editor.commit();
    }

    /**
     * Opens the finished WAV file and overwrites the RIFF chunk size and the data chunk size with
     * values computed from its current length.
     */
    private void WriteWaveFileHeader(String filePath)
            throws IOException {
        Log.d(TAG, "WriteWaveFileHeader()   dir  = "+filePath);
        File file = new File(filePath);
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        new RandomAccessFile(file, "rw");
        randomAccessFile.getChannel().size();
        // A long keeps the rate arithmetic below in 64 bits before each byte is masked out.
        long longSampleRate = REC_SAMPLE_RATE;
        // Sizes are taken from the current file length and stored little-endian in 32 bits. For a
        // 320044-byte file, ChunkSize is 320036 and Subchunk2Size is 320000. Lengths of 4 GiB or
        // more keep only their low 32 bits.
        byte[] rawHeader = {
                //RIFF/WAVE header
                //RIFF
                0x52, 0x49, 0x46, 0x46,
                //ChunkSize = file size - 8

                (byte) ((randomAccessFile.getChannel().size() - 8) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 8) >> 8) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 8) >> 16) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 8) >> 24) & 0xff),
                //WAVE
                0x57, 0x41, 0x56, 0x45,
                //fmt
                0x66, 0x6d, 0x74, 0x20,
                //Subchunk1Size, 16 for PCM
                0x10, 0, 0, 0,
                //AudioFormat, 1 for PCM
                0x1, 0,
                //NumChannels, 1: mono, 2:stereo
                0x1, 0,
                //SampleRate, 8000, 11025, 22050, ...
                (byte) (longSampleRate & 0xff),
                (byte) ((longSampleRate >> 8) & 0xff),
                (byte) ((longSampleRate >> 16) & 0xff),
                (byte) ((longSampleRate >> 24) & 0xff),
                //ByteRate
                (byte) (longSampleRate * 2 & 0xff),
                (byte) ((longSampleRate * 2 >> 8) & 0xff),
                (byte) ((longSampleRate * 2 >> 16) & 0xff),
                (byte) ((longSampleRate * 2 >> 24) & 0xff),
                //BlockAlign
                4, 0x0,
                //BitsPerSample 8bits, 16bits...
                (byte) RECORDER_BPP, 0,
                //Subchunk2ID
                0x64, 0x61, 0x74, 0x61,
                //Subchunk2Size = file size - 44
                (byte) ((randomAccessFile.getChannel().size() - 44) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 44) >> 8) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 44) >> 16) & 0xff),
                (byte) (((randomAccessFile.getChannel().size() - 44) >> 24) & 0xff)
        };
        // only the two size fields are rewritten
        randomAccessFile.seek(4);
        // The array follows the 44-byte header layout, so array offsets 4 and 40 line up with the
        // same file offsets.
        randomAccessFile.write(rawHeader, 4, 4);
        randomAccessFile.seek(40);
        randomAccessFile.write(rawHeader, 40, 4);
        // Closing releases the handle used for the size read and the writes.
        randomAccessFile.close();
    }

    /**
     * Stops the capture, timers and receivers. If the call's file exists and ends in ".wav" in any
     * letter case, its WAV size fields are rewritten. Returns that path in all cases.
     */
    private String backUp() {

        // STOP_REC is committed first, so it is saved even if the teardown below throws.
        editor.putInt(STATE_STRING, STOP_REC);
        editor.commit();
        // CURRENT_PATH holds the voice recorder's take, so the call's own path is used.
        String BackFileName = currentFileName;
        isRecording = false;
        isPCMWAV = false;
        unregisterReceiver();
        timer_lastLevel.cancel();
        if (timer != null) {
            timer.cancel();
        }
        if (timer_lastLevel != null) {
            timer_lastLevel.cancel();
        }
        // If stop throws IllegalStateException, the recorder is dropped without a release call.
        if (recorder != null) {
            try {
                recorder.stop();
                Log.d(TAG, "Recording stopped");
                recorder.release();
                Log.d(TAG, "recorder released");
            } catch (IllegalStateException e) {
                recorder = null;
            }
        }
        if (mediaRecorder != null) {
            try {
                // stop can throw when nothing was captured, and release runs anyway.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        String temp = "";

        // A missing file leaves temp empty, so no header patch is tried.
        File file = new File(BackFileName);
        if (file.exists()) {
            temp = file.getName();
        }
        // Compares the last four characters case-insensitively. For example, "12345.WAV" gives
        // ".wav".
        if (temp.length() >= 4) {
            temp = temp.substring(temp.length() - 4);
            temp = temp.toLowerCase();
        }

        if (temp.equals(".wav")) {

            try {
                // Opening in append mode and closing at once leaves the content unchanged. A
                // failure here is only logged, and the patch is still tried.
                FileOutputStream os = new FileOutputStream(BackFileName, true);
                if (os != null) {
                    os.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // isRecording was cleared above, so the patch uses the length the file has at this
                // point.
                WriteWaveFileHeader(BackFileName);
                Log.d(TAG, "backup file: " + BackFileName);
                if (isMTPReady) {
                    MediaConnectorClient client = new MediaConnectorClient(BackFileName);
                    MediaScannerConnection scanner = new MediaScannerConnection(
                            CallRecorderService.this, client);
                    client.setScanner(scanner);
                    scanner.connect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is returned even when no patch happened, and onDestroy stores it under
        // BACKUP_FILE_NAME.
        return BackFileName;
    }
}
