/*
 * Records microphone audio in the background and reports progress to bound clients. Clients bind
 * through a Messenger and send negative message codes to start, pause or stop a recording;
 * notification buttons and a shake gesture reach the same startRecording, pauseRecording and
 * stopRecording methods. Raw modes read PCM from AudioRecord on a dedicated thread and write a WAV
 * or encoded MP3 file, and a WAV header's size fields are patched after the writer closes the
 * file; AMR and AAC go through MediaRecorder instead. Settings and run state live in static fields
 * shared by the service, its timers, the executor and the recording thread. The state code and
 * current path are also persisted, so an unfinished file can be finalised when the service is
 * started again.
 */
package hr.dortera.android.free;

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
import androidx.core.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import dortera.MainActivity;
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

public class RecorderService extends Service implements Shake.OnShakeListener
{
	/**
	 * Codes accepted in Message.what by IncomingHandler. REGISTER stores msg.replyTo as the reply
	 * target, and UNREGISTER stops any recording before clearing it; the player pair does the same
	 * for PlayerClient, which receives PLAYER_REFRESH_LIST with the new file path.
	 */
	static final int MSG_REGISTER_CLIENT = -1;
	static final int MSG_UNREGISTER_CLIENT = -2;
	static final int MSG_REGISTER_PLAYER = -11;
	static final int MSG_UNREG_PLAYER = -12;
	static final int PLAYER_REFRESH_LIST = -13;

	/**
	 * Control and reply codes. START, STOP and PAUSE arrive from clients; UPDATE_UI,
	 * UPDATE_LEVEL_BAR (level in arg1) and TIME_UP_UI (seconds in obj) go out to Client. START_REC
	 * and STOP_REC double as the values persisted under STATE_STRING.
	 */
	private static final int START_REC = -3;
	private static final int STOP_REC = -4;
	private static final int PAUSE_REC = -6;
	private final static int UPDATE_UI = -7;
	private final static int UPDATE_LEVEL_BAR = -8;
	public final static int TIME_UP_UI = -10;
	private static final int PLAYER_REFRESH_LIST_BACKUP = -14;

	/**
	 * Error codes sent to Client as msg.what. FAIL_TO_PREPARE carries arg1 0 or 1 depending on the
	 * MediaRecorder failure; the two file error codes are also persisted in statusPref under the
	 * FileNotFoundException and FileIOException keys.
	 */
	private static final int FILENOFINDEXCEPTION = -999;
	private static final int WHILERECIOEXCEPTION = -998;
	private static final int FAIL_TO_PREPARE = -990;

	/**
	 * The first four are intent actions carried by notification PendingIntents and dispatched by
	 * notificationReceiver; the rest are keys in statusPref, where STATE_STRING holds START_REC
	 * while a file is open and CURRENT_PATH holds that file's path.
	 */
	private static final String START_REC_STRING = "START_REC_STRING";
	private static final String STOP_REC_STRING = "STOP_REC_STRING";
	private static final String RESUME_ACTIVITY_STRING = "RESUME_ACTIVITY_STRING";
	private static final String PAUSE_REC_STRING = "PAUSE_REC_STRING";
	private static final String STATE_STRING = "STATE_STRING";
	private static final String CURRENT_PATH = "CURRENT_PATH";
	private static final String BACKUP_FILE_NAME = "BACKUP_FILE_NAME";
	private static final String FC_STRING = "FC_STRING";
	private static final String FileIOException = "FileIOException";
	private static final String FileNotFoundException = "FileNotFoundException";
	/**
	 * Sends a level of 0 so the client's level bar drops after a stop or pause; does nothing when
	 * no client is registered.
	 */
	private void SetProgressBarToZero()
	{
		if (Client != null) {
			try {
				Client.send(Message.obtain(null, UPDATE_LEVEL_BAR,0,0));
								
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends TIME_UP_UI with no obj, unlike updateUI, which attaches the elapsed seconds.
	 */
	private void SetProgressTimerToZero()
	{
		if (Client != null) {
			try {
				Client.send(Message.obtain(null, TIME_UP_UI,0,0));
								
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Called once a second through onTimerTick; the counter is boxed into msg.obj as a Long. When
	 * recording has already ended it cancels timer_lastLevel instead, which stops the
	 * MediaRecorder amplitude polling.
	 */
	private void updateUI(long counter)
	{
		if(isRecording)
		{
			try {
				if (Client != null) {
					Client.send(Message.obtain(null, TIME_UP_UI,0,0,counter));
				}
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
			}
		}
		else
		{
			timer_lastLevel.cancel();
		}
	}
	/**
	 * Runs on the Timer thread. With reset it only zeroes counter; otherwise it reports and then
	 * increments, so the tick at delay 0 reports 0, the next 1, and so on. Pausing does not reset
	 * counter, so a resumed recording continues the count, and a tick arriving after recording
	 * ended cancels the timer itself.
	 */
	private void onTimerTick(boolean reset) {
		if(reset)
		{
			counter = 0;
		}
		else
		{
			if(isRecording)
			{
				updateUI(counter);
				counter++;
			}
			else
			{
				timer.cancel();
			}
		}
	}
	/**
	 * Asks Client to re-read the static state getters; used after each state change that does not
	 * come from the client itself, such as notification actions, shakes or incoming calls.
	 */
	private void refreshUi()
	{
		if (Client != null) {
			try {
				Client.send(Message.obtain(null, UPDATE_UI));
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
			}
		}
	}
	/**
	 * Dispatches an intent action from a notification button or a startService call. A null intent
	 * fails the first test and then ends in the NullPointerException handler below, which cancels
	 * notification 1.
	 */
	private void notificationReceiver(Intent intent)
	{
		try
		{
			if(intent != null && intent.getAction() != null && intent.getAction().equals(START_REC_STRING))
			{
				StorageHelper storageHelper = new StorageHelper();
				// Recording starts only when storage is available; otherwise a toast is posted
				// through handler so it is shown on the main looper.
				if(storageHelper.isAvailable())
				{
					// A start request while already recording is ignored, but the UI is still
					// refreshed.
					if (!isRecording)
					{
						startRecording();
					}

					refreshUi();
				}
				else
				{
					handler.post(new Runnable() {public void run() {
						Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.storagmountednofound), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
						toast.show();
					}});
				}
			}
			if(intent.getAction() != null && intent.getAction().equals(PAUSE_REC_STRING))
			{
				// A second pause request is ignored; the UI is refreshed either way.
				if (!isPause)
				{
					pauseRecording();
				}
				refreshUi();
			}
			if(intent.getAction() != null && intent.getAction().equals(STOP_REC_STRING))
			{
				stopRecording();
				refreshUi();
			}
			if(intent.getAction() != null && intent.getAction().equals(RESUME_ACTIVITY_STRING))
			{
				Intent ResumeActivity = new Intent(RecorderService.this , MainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Service
				// context.
				ResumeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				RecorderService.this.startActivity(ResumeActivity);
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			if(sNotification != null)
			{
				sNotification.cancel(1);	
			}
		}
	}
	/**
	 * Finds the largest positive 16-bit sample in a little-endian PCM byte buffer and sends it as
	 * arg1 of UPDATE_LEVEL_BAR. The work runs on the two-thread executor, so the recording loop is
	 * not delayed by the meter.
	 */
	private void SendSample(final int SampleLength, final byte[] DataIn)
	{
		Runnable task = new Runnable() {
			public void run() {
			int amp = 0;
			Log.d("RecorderService", "SendSmaple()   SampleLength = " + SampleLength + ",     GAIN = " + GAIN);
			// Steps two bytes per sample, stopping at SampleLength-1 so i+1 stays inside the read
			// count. A negative SampleLength, which AudioRecord.read returns on error, skips the
			// loop and reports 0.
			for(int i=0; i<SampleLength-1; i=i+2)
	        {
				try
	        	{
					// The low byte is masked with 0xFF so it is not sign-extended, while the high
					// byte keeps its sign: bytes 0x10, 0xFF give 0xFF10, which is -240.
					short byteToShort = (short)(DataIn[i+1] << 8 | DataIn[i] & 0xFF);
	        		// Only positive peaks count, and amp starts at 0, so a buffer of all-negative
	        		// samples reports 0.
	        		if(amp < byteToShort)
	        		{
	        			amp = byteToShort;
	        		}
	        	}
	        	catch(NullPointerException e)
	        	{	        		
	        		e.printStackTrace();
	        		Log.d("RecorderService", "SendSample() #1.1");
	        	}
				catch(ArrayIndexOutOfBoundsException e)
				{
					Log.d("RecorderService", "SendSample() #1.2");
					e.printStackTrace();
					break;
				}
	        }
			// GAIN is the stored preference divided by 10, so 1.0 means unchanged. Above 1 the
			// peak is multiplied (GAIN 2.0 turns 1000 into 2000); below -1 it is divided by the
			// magnitude (GAIN -2.0 turns 1000 into 500); values from -1 to 1 leave it as is.
			if(GAIN>1.0f){amp=(int) (amp*GAIN);}
			else if(GAIN<-1.0f){amp=(int) (amp/-GAIN);}
			
				if (Client != null) {
					try {
						Client.send(Message.obtain(null, UPDATE_LEVEL_BAR,amp,0));
										
					} catch (RemoteException e) {
						// There is nothing special we need to do if the service has
						// crashed.
						Log.d("RecorderService", "SendSample() #1.3");
						e.printStackTrace();
					}
					catch(OutOfMemoryError ee)
					{
						ee.printStackTrace();
					}
				}
			}
		};
		executorService.execute(task);
	}
	/**
	 * Same peak search for the MP3 path, which reads shorts directly, so no byte assembly is
	 * needed; only elements at even indices are examined.
	 */
	private void SendSampleMP3(final int SampleLength, final short[] DataIn)
	{
		Runnable task = new Runnable() {
			public void run() {
			int amp = 0;
			for(int i=0; i<SampleLength-1; i=i+2)
	        {
				try
	        	{
					short byteToShort = DataIn[i];
	        		if(amp < byteToShort)
	        		{
	        			amp = byteToShort;
	        		}
	        	}
	        	catch(NullPointerException e)
	        	{
	        		e.printStackTrace();
	        	}
				catch(ArrayIndexOutOfBoundsException e)
				{
					e.printStackTrace();
					break;
				}
	        }
			
				if(GAIN>1.0f){amp=(int) (amp*GAIN);}
				else if(GAIN<-1.0f){amp=(int) (amp/-GAIN);}
				
				if (Client != null) {
					try {
						Client.send(Message.obtain(null, UPDATE_LEVEL_BAR,amp,0));
										
					} catch (RemoteException e) {
						// There is nothing special we need to do if the service has
						// crashed.
						e.printStackTrace();
					}
				}
			}
		};
		executorService.execute(task);
	}
	
	private static final String TAG = "RecorderService";	
	/**
	 * Returned by onBind. IncomingHandler is created with the thread that constructs the service,
	 * so client messages are handled one at a time on that looper.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	
	/**
	 * Value persisted under FC_STRING when onDestroy backs up an unfinished recording.
	 */
	private static final int FC = 1;
	/**
	 * Pseudo-encoder values for the raw AudioRecord paths. They are negative so they cannot equal
	 * a MediaRecorder.AudioEncoder constant; Encoder holds either one of these or a real encoder
	 * constant.
	 */
	private static final int PCMWAV = -1000;
	private static final int MP3 = -1001;
	private static final String AUDIO_RECORDER_FOLDER = "Recorder";
	
	private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
	private static final String AUDIO_RECORDER_FILE_EXT_MP3 = ".mp3";
	private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	private static final String AUDIO_RECORDER_FILE_EXT_AAC = ".mp4";
	private static final String AUDIO_RECORDER_PREFIXNAME = "REC_";
	/**
	 * Static settings, so setter calls and values loaded in onCreate are shared with every
	 * instance in the process and read by the recording thread.
	 */
	private static int Encoder = PCMWAV;
	/**
	 * MP3 bit rate chosen by SetMP3BiteRate from a preference index; index -1 and unknown indexes
	 * give 96.
	 */
	private static int BIT_RATE = 96;
	/**
	 * Output directory. An empty value makes startRecording refuse with a toast; SetDir ignores an
	 * empty argument, but onCreate assigns the stored preference directly.
	 */
	private static String dir = "";
	private static String editFileName = null;
	private static String currentEditFileName = null;
	/**
	 * Latched when a raw recording starts and cleared when it is finalised. They pick the raw
	 * branches in stopRecording, pauseRecording and writeAudioDataToFile independently of any
	 * later change to Encoder.
	 */
	private static boolean isPCMWAV = false;
	private static boolean isMP3 = false;
	/**
	 * Multiplier applied to raw samples and level readings; see SetGain.
	 */
	private static float GAIN = 1.0f;
	private static boolean isShake = false;
	
	/**
	 * Bits per sample written to the file, 8 or 16; capture itself stays 16-bit (see SetPCM).
	 */
	private static int RECORDER_BPP = 16;//bpp
	private static String CUSTOM_AUDIO_FILE_NAME = "";
	private static int REC_SAMPLE_RATE = 16000;
	private static int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static Boolean CustomPrefix = false;
	/**
	 * Channel count used in the WAV header, by MediaRecorder and by the MP3 encoder; SetChannel
	 * keeps it in step with RECORDER_CHANNELS.
	 */
	private static int REC_CHANNEL_INPUT = 1;//1 mono, 2 stereo
	private static int REC_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * AAC bit rate in bits per second; it stays 0 until SetEncodingBiteRate receives -1, 0 or 1.
	 */
	private static int EncodingBiteRate;
	/**
	 * Container format for MediaRecorder, set together with Encoder in SetEncoder.
	 */
	private static int outputFormat;
	//-----STATE OF REC------
	private static boolean isRunning = false;
	/**
	 * The recording thread's loop condition. Clearing it from stop, pause or an error path is what
	 * makes writeAudioDataToFile leave its read loop.
	 */
	private static boolean isRecording = false;
	private static boolean isPause = false;
	/**
	 * When non-empty at the end of stopRecording, the saved file is renamed to this name or
	 * deleted; it is reset to empty afterwards.
	 */
	private static String alternativeFilename = "";
	/**
	 * When true, an incoming call pauses or stops the recording; see the PhoneStateListener in
	 * onCreate.
	 */
	private static boolean pauseOnCallIsChecked;
	public static boolean isNotification;
	public static boolean isMTPReady;
	public static boolean isRunning() {
		return isRunning;
	}
	public static boolean isIsRecording() {
		return isRecording;
	}
	public static boolean isIsPause() {
		return isPause;
	}
	/**
	 * Read by initializeRecord for the next raw recording and by the header code.
	 */
	public static void SetSampleRate(int input)
	{
		REC_SAMPLE_RATE = input;
	}
	public static void setAlternativeFilename(String fileName){alternativeFilename=fileName;}
	/**
	 * Every case selects 16-bit capture; only RECORDER_BPP differs, and any value other than 8
	 * means 16-bit output.
	 */
	public static void SetPCM(int PCM)
	{
		// 8-bit output is converted from 16-bit samples while writing
		switch(PCM)
		{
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
	/**
	 * Values other than 1 or 2 leave both channel fields unchanged.
	 */
	public static void SetChannel(int input)
	{
		switch(input)
		{
		case 1:
			REC_CHANNEL_INPUT = input;
			RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
			break;
		case 2:
			REC_CHANNEL_INPUT = input;
			RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
			break;
		default:
				break;
		}
	}
	/**
	 * When true, files are named with the prefix plus " #" and a running counter instead of a date
	 * stamp; see getCustomFileName.
	 */
	public static void SetPrefix(Boolean bool,String prefixName)
	{
		CustomPrefix = bool;
		CUSTOM_AUDIO_FILE_NAME = prefixName;
	}
	public static void SetDir(String path)
	{
		if(!path.equals(""))
		{
			dir = path;
		}
	}
	public static void SetPauseCall(boolean booleanIn)
	{
		pauseOnCallIsChecked = booleanIn;
	}
	public static void SetIsShowNotification(boolean booleanIn)
	{
		isNotification = booleanIn;
	}
	public static void SetIsMTPReady(boolean booleanIn)
	{
		isMTPReady = booleanIn;
	}
	public static boolean GetMTPReady()
	{
		return isMTPReady;
	}
	/**
	 * Maps a preference index to an encoder: -1 gives AMR_NB in 3GP, 0 gives AAC in MPEG-4, and 1
	 * or 2 give the raw WAV path. Other values keep the previous encoder, and no case selects MP3.
	 */
	public static void SetEncoder(int value)
	{
		  switch(value)
			{
			case -1:
				Encoder = MediaRecorder.AudioEncoder.AMR_NB;
				outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
			break;
			case 0:
				Encoder = MediaRecorder.AudioEncoder.AAC;
				outputFormat = MediaRecorder.OutputFormat.MPEG_4;
				break;
			case 1:
				Log.d(TAG, "manufactorer = "+ getDeviceName());
				// The manufacturer is compared case-insensitively; on a match with either name in
				// the code, AAC in MPEG-4 is used instead of the raw path.
				boolean deviceCannotRecordHighQuality = getDeviceName().equalsIgnoreCase("sony");
				boolean deviceIsOnePlus = getDeviceName().equalsIgnoreCase("oneplus");
				if(deviceCannotRecordHighQuality || deviceIsOnePlus)
				{
					Encoder = MediaRecorder.AudioEncoder.AAC;
					outputFormat = MediaRecorder.OutputFormat.MPEG_4;
				}
				else
				{
					Encoder = PCMWAV;
				}
				break;
			case 2:
				Log.d(TAG, "manufactorer = "+ getDeviceName());
				deviceCannotRecordHighQuality = getDeviceName().equalsIgnoreCase("sony");
				deviceIsOnePlus = getDeviceName().equalsIgnoreCase("oneplus");
				if(deviceCannotRecordHighQuality || deviceIsOnePlus)
				{
					Encoder = MediaRecorder.AudioEncoder.AAC;
					outputFormat = MediaRecorder.OutputFormat.MPEG_4;
				}
				else
				{
					Encoder = PCMWAV;
				}
				break;
			default:
				break;
			}
	}
	/**
	 * Index -1 gives 24000, 0 gives 48000 and 1 gives 64000 bits per second; other values keep the
	 * previous rate.
	 */
	public static void SetEncodingBiteRate(int value)
	{
		  switch(value)
			{
			case -1:
				EncodingBiteRate = 24000;
			break;
			case 0:
				EncodingBiteRate = 48000;
				break;
			case 1:
				EncodingBiteRate = 64000;
				break;
			default:
				break;
			}
	}
	public static void SetMP3BiteRate(int value)
	{
		  switch(value)
			{
			
			case -2:
				BIT_RATE = 64;
				break;
			case -1:
				BIT_RATE = 96;
				break;
			case 0:
				BIT_RATE = 128;
				break;
			case 1:
				BIT_RATE = 160;
				break;
			case 2:
				BIT_RATE = 192;
				break;
			case 3:
				BIT_RATE = 256;
				break;
			case 4:
				BIT_RATE = 320;
				break;

			default:
				BIT_RATE = 96;
				break;
			}
	}
	public static int getEncoder(){return Encoder;}
	public static boolean IsWAV(){return isPCMWAV;}
	/**
	 * Stores a tenth of the input: a preference of 10 gives 1.0 (unchanged), 25 gives 2.5. Only
	 * results above 1 or below -1 change samples.
	 */
	public static void SetGain(float value)
	{
		GAIN = value/10.0f;
	}
	public static boolean IsMP3()
	{
		return isMP3;
	}
	public static void setShake(boolean booleanIn)
	{
		isShake = booleanIn;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}
	/**
	 * Returning true asks the system to call onRebind when a client binds again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(getClass().getName(), "UNBIND");
		return true;
	}
	class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        case MSG_REGISTER_CLIENT:
	        	Client = msg.replyTo;
	            break;
	        case MSG_UNREGISTER_CLIENT:
	        	Log.d(TAG, "handleMessage()   msg = MSG_UNREG_CLIENT");
	        	// Unbinding the main client stops the recording first. stopRecording also runs
	        	// when idle, where it only resets timers, UI, notification and state.
	        	stopRecording();
	        	Client = null;
	            break;
	        case MSG_REGISTER_PLAYER:
	        	PlayerClient = msg.replyTo;
	            break;
	        case MSG_UNREG_PLAYER:
	        	Log.d(TAG, "handleMessage()   msg = MSG_UNREG_PLAYER");
	        	// Unbinding the player also stops any recording before the player target is
	        	// cleared.
	        	stopRecording();
	        	PlayerClient = null;
	            break;
	        case RecorderService.STOP_REC:
	        	stopRecording();
	            break;
	        case RecorderService.START_REC:
	        	startRecording();
	            break;
	        case RecorderService.PAUSE_REC:
	        	pauseRecording();
	            break;
	        case -100:
	        	stopSelf();
	        	break;
	        default:
	            super.handleMessage(msg);
	        }
	    }
	}
	/**
	 * Acts only when shaking is enabled. While recording it stops; while paused it resumes through
	 * startRecording, which sees isPause and appends to the same file. A single 50 ms pulse marks
	 * a stop and a two-pulse pattern marks a resume.
	 */
	@Override
	public void onShake() {

		Log.e("RecordServiceLog", "Shaken");
		if(isShake)
		{
			if(isRecording)
			{
				this.stopRecording();
				refreshUi();
				vib.vibrate(50);
			}
			else
				if(isPause)
				{
					this.startRecording();
					refreshUi();
					long[] pattern = {0, 50, 100, 30};
					// Repeat index -1 plays the pattern once.
					vib.vibrate(pattern, -1);
				}
		}
	}
	private Shake myShake;
	private Vibrator vib;//when recorder is started or stopped (only when shake is enable)
	PowerManager powerManager;
	/**
	 * Partial wake lock held only while the screen is off during a recording; see
	 * registBroadcastReceiver.
	 */
	PowerManager.WakeLock wakeLock;
	SharedPreferences preferencesShared;
	/**
	 * Loads every recording setting from the default shared preferences into the static fields
	 * through the same setters clients use, so the stored preferences replace earlier setter calls
	 * whenever the service is created.
	 */
	@Override
	public void onCreate() {
		handler = new Handler();
		myShake = new Shake(this);
		myShake.setOnShakeListener(this);
		
		// Date stamp for file names; the month abbreviation follows the device locale.
		myDateFormat = new SimpleDateFormat("MMM-dd-yyyy_HH-mm-ss", getResources().getConfiguration().locale);
		
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TR_recorder_service_WL_TAG");
		preferencesShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		pauseOnCallIsChecked = preferencesShared.getBoolean(getResources().getString(R.string.pref_pause_rec_phone_call_key), false);
		isMTPReady = preferencesShared.getBoolean(getResources().getString(R.string.pref_ready_file_mtp_key), true);
		isNotification = preferencesShared.getBoolean(getResources().getString(R.string.pref_show_notification_key), true);
		// List preferences store their values as strings, so they are parsed here; the defaults
		// "1", "0" and "-1" select WAV, 48000 bit/s AAC and 96 kbps MP3.
		final int encodingFormat = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_encoding_format_key), "1"));
		int acc_settings = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_acc_settings_key), "0"));
		int mic_gain = preferencesShared.getInt(getResources().getString(R.string.pref_mic_gain_key), 10);
		int MP3_BitRate = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_mp3_bit_rate_key), "-1"));
		SetMP3BiteRate(MP3_BitRate);
		SetGain(mic_gain);
		SetEncoder(encodingFormat);
		SetEncodingBiteRate(acc_settings);
		
		int sampleRate = Integer.valueOf(preferencesShared.getString(getResources().getString(R.string.pref_sampling_key), "0"));
		boolean pcm = preferencesShared.getBoolean(getResources().getString(R.string.pref_pcm_key), true);
		boolean stereo = preferencesShared.getBoolean(getResources().getString(R.string.pref_stereo_key),false);
		String namePrefix = preferencesShared.getString(getResources().getString(R.string.pref_file_name_key), "");
		// Maps the sampling index -1 to 4 onto 8000, 16000, 22050, 32000, 44100 and 48000 Hz; any
		// other value gives 16000.
		switch(sampleRate)
		{
		case -1:
			SetSampleRate(8000);
			break;
		case 0:
			SetSampleRate(16000);
		break;
		case 1:
			SetSampleRate(22050);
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
		// The pcm preference selects 16-bit output when true and 8-bit output otherwise.
		if(pcm)
		{
			SetPCM(16);
		}
		else
		{
			SetPCM(8);
		}
		if(stereo)
		{
			SetChannel(2);
		}
		else
		{
			SetChannel(1);
		}
		if(!namePrefix.equals(""))
		{
			SetPrefix(true, namePrefix);
		}
		else
		{
			SetPrefix(false, "");
		}
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		isRunning = true;	
		// A separate private preferences file holds run state (file counter, state code, current
		// path) apart from user settings; unlike the other settings, the shake flag is read from
		// this file.
		statusPref =  getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The custom-name counter persists across service restarts so numbered names keep
		// increasing.
		tempFileCounter = statusPref.getInt("CounterBackup", 0);
		isShake = statusPref.getBoolean(getResources().getString(R.string.pref_shake_enable_key), false);
		sNotification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		//Storage
		StorageHelper storageHelper = new StorageHelper();
		// dir is read from preferences only when storage is available; otherwise it keeps its
		// previous static value.
		if(storageHelper.isAvailable())
		{
			dir = preferencesShared.getString(getResources().getString(R.string.pref_location_key),"");
		}
		
		// On a ringing call while recording with pause-on-call enabled, raw recordings pause,
		// because pauseRecording supports only those, and MediaRecorder recordings stop. Other
		// call states are ignored, so the recording is not resumed when the call ends.
		PhoneStateListener phoneStateListener = new PhoneStateListener() {
			

			public void onCallStateChanged(int state, String incomingNumber) {
				boolean encoderIsPCM = (Encoder == PCMWAV);
				boolean encoderIsMP3 = (Encoder == MP3);
				switch(state){
		            case TelephonyManager.CALL_STATE_RINGING:
		            	if(isRecording & pauseOnCallIsChecked)
		    			{
		            		if(encoderIsPCM|encoderIsMP3)
		            		{
		            			pauseRecording();
		            			refreshUi();
		            		}
		            		else
		            		{
		    					RecorderService.this.stopRecording();
		            			refreshUi();
		    				}
		    			}
		                break;
		        }
		    }
		};
		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);		      
	}
	
	private final int INTERVAL = 1;
	private static final String PREFS_NAME = "hr.dortera.android.free;";
	private Handler handler;
	TelephonyManager telephonyManager;

	private final String LOG_TAG = "RecordServiceLog";
	/**
	 * Replaced by a new Timer on each start, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private Timer timer = new Timer();
	private Messenger Client;
	private Messenger PlayerClient;
	/**
	 * Path of the file being written; reused when resuming from pause.
	 */
	private String currentFileName = "";
	DateFormat myDateFormat;
	/**
	 * Count returned by the latest AudioRecord read, written by the recording thread.
	 */
	private int SampleLength;
	int counter = 0;
	/**
	 * recorderIsBusy is true only while mediaRecorder() sets up, and start and stop are refused
	 * with a toast then; recorderStopBusy is true while stopRecording runs and blocks a start.
	 */
	private boolean recorderIsBusy;
	private boolean recorderStopBusy;
    /**
     * Tells the recording thread to restart the existing recorder and append to currentFileName
     * instead of creating a new file.
     */
    private boolean isCommingFromPause;
	/**
	 * Sizes the AudioRecord buffer to the platform minimum for the current rate, channels and
	 * encoding. For an unsupported combination getMinBufferSize returns a negative error code, and
	 * the AudioRecord constructor rejects that size with IllegalArgumentException, which the
	 * caller turns into the invalid-PCM toast.
	 */
	private void initializeRecord()throws IllegalArgumentException
	{
		bufferSize = AudioRecord.getMinBufferSize(REC_SAMPLE_RATE, RECORDER_CHANNELS, REC_ENCODING);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, REC_SAMPLE_RATE, RECORDER_CHANNELS, REC_ENCODING, bufferSize);
		if(Encoder == MP3)
		{
		}
	}
	/**
	 * Notification for platforms before Jelly Bean, without action buttons; tapping it sends
	 * RESUME_ACTIVITY_STRING back to this service, which opens MainActivity.
	 */
	private Notification NotificationLegacyRecording() {
		Intent openActivity = new Intent(this, RecorderService.class);
		openActivity.setAction(RESUME_ACTIVITY_STRING);
		// The PendingIntents here all use request code 0 but differ by action, so
		// Intent.filterEquals keeps them distinct.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, openActivity, 0);
		return new NotificationCompat.Builder(this)
															 .setSmallIcon(R.drawable.record_notif_top)
															  .setAutoCancel(false)
															  .setContentIntent(pendingIntent)
															  .setContentTitle(getResources().
																	  			 getString(R.string.app_name))
															  .setContentText(getResources().
																	  		  getString(R.string.recorderrecording))
															  .setTicker(getResources().
																	     getString(R.string.recordertitlerecording))
															  .build();
	}
	private Notification NotificationLegacyPause() {
		Intent openActivity = new Intent(this, RecorderService.class);
		openActivity.setAction(RESUME_ACTIVITY_STRING);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, openActivity, 0);
		return new NotificationCompat.Builder(this)
															 .setSmallIcon(R.drawable.pause_notif_top)
															  .setAutoCancel(false)
															  .setContentIntent(pendingIntent)
															  .setContentTitle(getResources().
																	  			 getString(R.string.app_name))
															  .setContentText(getResources().
																	  		  getString(R.string.recorderpause))
															  .setTicker(getResources().
																	     getString(R.string.recordertitlepause))
															  .build();
	}
	/**
	 * Recording-state notification with Pause and Stop buttons; each button is a service
	 * PendingIntent whose action notificationReceiver dispatches.
	 */
	private Notification NotificationRecordingWithAction_Recording()
	{
		Intent openActivity = new Intent(this, RecorderService.class);
		openActivity.setAction(RESUME_ACTIVITY_STRING);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, openActivity, 0);
		
		Intent intentStop = new Intent(this, RecorderService.class);
		intentStop.setAction(STOP_REC_STRING);
		PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, intentStop, 0);
		
		Intent intentPause = new Intent(this, RecorderService.class);
		intentPause.setAction(PAUSE_REC_STRING);
		PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, intentPause, 0);
		
		return new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.record_notif_top)
					.setAutoCancel(false)
					.setContentIntent(pendingIntent)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(getResources().getString(R.string.recorderrecording))
					.setTicker(getResources().getString(R.string.recordertitlerecording))
					.addAction(R.drawable.pause_notification, getResources().getString(R.string.pause), pendingIntentPause)
					.addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), pendingIntentStop)
											.build();
	}
	/**
	 * Paused-state notification; its Record button sends START_REC_STRING, which resumes through
	 * the pause branch of startRecording.
	 */
	private Notification NotificationRecordingWithAction_Pause()
	{
		Intent openActivity = new Intent(this, RecorderService.class);
		openActivity.setAction(RESUME_ACTIVITY_STRING);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, openActivity, 0);
		
		Intent intentRec = new Intent(this, RecorderService.class);
		intentRec.setAction(START_REC_STRING);
		PendingIntent pendingIntentRec = PendingIntent.getService(this, 0, intentRec, 0);
		
		Intent intentStop = new Intent(this, RecorderService.class);
		intentStop.setAction(STOP_REC_STRING);
		PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, intentStop, 0);
		
		return new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.pause_notif_top)
					.setAutoCancel(false)
					.setContentIntent(pendingIntent)
					.setContentTitle(getResources().getString(R.string.app_name))
					.setContentText(getResources().getString(R.string.recorderpause))
					.setTicker(getResources().getString(R.string.recordertitlepause))
					.addAction(R.drawable.record_notification, getResources().getString(R.string.record), pendingIntentRec)
					.addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), pendingIntentStop)
					.build();
	}
	/**
	 * Posts notification id 1 for the recording or paused state, choosing the legacy or action
	 * style by SDK level, and cancels it when neither flag is set. FLAG_NO_CLEAR keeps the user
	 * from clearing it.
	 */
	private void notificationSetter()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			
			if(isRecording|isPause)
			{
					if(isRecording)
					{
						Notification notification = NotificationLegacyRecording();
						notification.flags |= Notification.FLAG_NO_CLEAR;
						sNotification.notify(1, notification);
					}
					else 
					{
						Notification notification = NotificationLegacyPause();
						notification.flags |= Notification.FLAG_NO_CLEAR;
						sNotification.notify(1, notification);
					}
				
			}
			else
			{
				if(sNotification != null)
				{
					sNotification.cancel(1);
				}
			}
		}	
		else
		{
			if(isRecording|isPause)
			{
					if(isRecording)
					{
						Notification notification = NotificationRecordingWithAction_Recording();
						notification.flags = Notification.FLAG_NO_CLEAR;
						sNotification.notify(1, notification);
					}
					else 
					{
						Notification notification = NotificationRecordingWithAction_Pause();
						notification.flags |= Notification.FLAG_NO_CLEAR;
						sNotification.notify(1, notification);
					}
				
			}
			else
			{
				if(sNotification != null)
				{
					sNotification.cancel(1);
				}
			}
		}			
	}

	private SharedPreferences.Editor editor;
	/**
	 * Persists the file counter. If the service is destroyed while recording or paused, backUp
	 * finalises the file and its path is persisted together with FC_STRING.
	 */
	@Override
	public void onDestroy() {
		editor = statusPref.edit();
		editor.putInt("CounterBackup", tempFileCounter);
		String fileBackupName;
		if(isRecording|isPause)
		{
			fileBackupName = backUp();
			editor.putInt(FC_STRING, FC);
			editor.putString(BACKUP_FILE_NAME, fileBackupName);
			askPlayerToRefreshBackup(fileBackupName);
		}
		editor.commit();
		
		
	}
	
	/**
	 * Requires a non-empty dir and no setup or stop in progress, else shows a toast. Resuming from
	 * pause reuses the recorder and currentFileName; a fresh start picks a file name, persists
	 * START_REC and the path so onStartCommand can detect an unfinished file, then opens the
	 * recorder on a new thread. The seconds timer and notification start right away, before that
	 * thread has opened anything.
	 */
	private void startRecording()
	{
		if(!dir.equals(""))
		{
		if(!recorderIsBusy & !recorderStopBusy)
		{
			timer = new Timer();
			if (isPause)
			{
                isCommingFromPause = true;
			} else
					if ((Encoder == PCMWAV) | (Encoder == MP3))
					{
						if (Encoder == PCMWAV)
						{
							isPCMWAV = true;
						}
						if (Encoder == MP3)
						{
							isMP3 = true;
						}
					}
			isPause = false;
			// The screen receiver and shake sensor are registered on each start or resume;
			// pauseRecording unregisters the receiver.
			registBroadcastReceiver();
			if(myShake != null)myShake.registerToSensor();
			try{
			// Set before the thread starts, so the loop in writeAudioDataToFile sees true when it
			// begins reading.
			isRecording = true;	
			recordingThread = new Thread(new Runnable() {
				public void run() 
				{
					if(CustomPrefix)
					{				
						if(isCommingFromPause)
					    {
							// Restarts the AudioRecord that pauseRecording stopped but did not
							// release; writeAudioDataToFile then opens the file in append mode
							// because isCommingFromPause is set.
							recorder.startRecording();
							writeAudioDataToFile(currentFileName);
					    }
						else
						{
							// The counter is used in the name before it is incremented and
							// persisted, so successive names end " #0", " #1", and so on, across
							// restarts.
							currentFileName = getCustomFileName();
							tempFileCounter++;
							editor.putInt("CounterBackup", tempFileCounter);
							editor.putString(CURRENT_PATH, currentFileName);
							editor.putInt(STATE_STRING, START_REC);
							editor.commit();			
							// Raw paths block this thread inside writeAudioDataToFile until
							// isRecording drops; the MediaRecorder path returns after starting and
							// instead polls the amplitude every 25 ms on timer_lastLevel.
							if((Encoder == PCMWAV) | (Encoder == MP3))
		    				{
		    					try {		    						
		    						initializeRecord();		    						
		    						
									recorder.startRecording();
									writeAudioDataToFile(currentFileName);
								} catch (Exception e) {
									handler.post(new Runnable() {public void run() {
										Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.invalidPCM), Toast.LENGTH_LONG);
										toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
										toast.show();
				        					}});
		    					
									isRecording = false;
		    						refreshUi();
								}	
		    				}
		    				else
		    				{
		    					mediaRecorder(currentFileName);
		    					// A fresh Timer is needed because stop and pause cancel the
		    					// previous one.
		    					timer_lastLevel = new Timer();
		    					timer_lastLevel.purge();
		    					timer_lastLevel.scheduleAtFixedRate(new TimerTask() {
		    						public void run() {
		    							MediaRecorderSendSample();			
		    							}
		    						}, 0, 25);
		    				}
						}
					}
					else
					{
						if(isCommingFromPause)
						    {
								if(recorder != null)
								{
									recorder.startRecording();
									writeAudioDataToFile(currentFileName);
								}
						    }
							else
							{
								// Date-stamped name; in this branch tempFileCounter is persisted
								// without being incremented.
								currentFileName = getFilename();
								editor.putInt("CounterBackup", tempFileCounter);
								editor.putString(CURRENT_PATH, currentFileName);
								editor.putInt(STATE_STRING, START_REC);
								editor.commit();
								if((Encoder == PCMWAV) | (Encoder == MP3))
			    				{
			    					try {
			    						initializeRecord();
								
										recorder.startRecording();
										writeAudioDataToFile(currentFileName);
									} catch (Exception e) {
										handler.post(new Runnable() {public void run() {
											Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.invalidPCM), Toast.LENGTH_LONG);
											toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
											toast.show();
					        					}});
			    					
										isRecording = false;
			    						refreshUi();
									}	
			    				}
			    				else
			    				{
			    					mediaRecorder(currentFileName);
			    					timer_lastLevel = new Timer();
			    					timer_lastLevel.purge();
			    					timer_lastLevel.scheduleAtFixedRate(new TimerTask() {
			    						public void run() {
			    							MediaRecorderSendSample();			
			    							}
			    						}, 0, 25);
			    				}
							}	
					}
					}
				}, "AudioRecorder Thread");
				recordingThread.start();
				// Fixed-rate ticks at 0, 1000, 2000 ms and so on drive the seconds display; the
				// tick at delay 0 reports 0 immediately.
				timer.scheduleAtFixedRate(new TimerTask() {
	        		public void run() {
	        			onTimerTick(false);
	        			}
	        		}, 0, 1000);
				if (isNotification) notificationSetter();
			}
			catch(NullPointerException e)
			{
				isRecording = false;
				isPause = false;
				if(wakeLock.isHeld())wakeLock.release();
				unregisterReceiver();
				myShake.unRegisterToSensor();
				refreshUi();
				if (Client != null) {
							try {
								Client.send(Message.obtain(null, FAIL_TO_PREPARE,0,0));
							} catch (RemoteException m) {
								// There is nothing special we need to do if the service has
								// crashed.
								m.printStackTrace();
							}
						}
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
				isRecording = false;
				isPause = false;
				if(wakeLock.isHeld())wakeLock.release();
				unregisterReceiver();
				myShake.unRegisterToSensor();
				refreshUi();
				if (Client != null) {
							try {
								Client.send(Message.obtain(null, FAIL_TO_PREPARE,0,0));
							} catch (RemoteException m) {
								// There is nothing special we need to do if the service has
								// crashed.
								m.printStackTrace();
							}
						}
			}
		}
		else
		{
			handler.post(new Runnable() {public void run() {
				Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.recorderNotReady), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
				toast.show();
			}});
			refreshUi();
		}
		}
		else
		{
				handler.post(new Runnable() {public void run() {
				Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.directoryNotFound), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
				toast.show();
			}});
			refreshUi();
		}
	}
	public static void setFileName(String filename)
	{
		currentEditFileName = filename;
	}
	/**
	 * Refused with a toast while MediaRecorder setup is running. Otherwise the state flags are
	 * cleared first, then the recording is finalised by mode: raw ones stop and release
	 * AudioRecord, with the WAV header patched on its own thread; MediaRecorder ones stop and
	 * release that recorder. Shared cleanup and an optional rename follow.
	 */
	private void stopRecording()
	{
		
		Log.d(TAG, "stopRecording()");		
		if(recorderIsBusy == false)
		{
			recorderStopBusy = true;
			// Cleared first so the loop in writeAudioDataToFile exits after its current read.
			isRecording = false;
			isPause = false;
            isCommingFromPause = false;
			if((isPCMWAV|isMP3))
			{
				Log.d(TAG, "stopRecording() #1.1");
				try
				{
					if(recorder != null)
					{
						recorder.stop();
						Log.e("RecorderService","Recording stopped");
						recorder.release();
						Log.e("RecorderService", "recorder released");
					}
				}
				catch(IllegalStateException e)
				{
					Log.d(TAG, "stopRecording() #1.2");
					e.printStackTrace();
				}
				// fileNameSaved keeps the path, because the next fresh start replaces
				// currentFileName.
				fileNameSaved = currentFileName;
				Log.d(TAG, "stopRecording()   filename: " + fileNameSaved);
				if(isPCMWAV)
				{
					Log.d(TAG, "stopRecording() #1.3");
					// The header is patched on its own thread after the recorder has stopped and the
					// recording thread has flushed and closed the file; a stop on that thread comes
					// after it closed the file. The player refresh and media scan follow the patch,
					// so they see the final sizes.
					final Thread writer = Thread.currentThread() == recordingThread ? null : recordingThread;
					saveFile = new Thread(new Runnable() {
						public void run()
						{
							try {
								Log.d(TAG, "stopRecording() #1.4");
								if (writer != null) writer.join();
								WriteWaveFileHeader(fileNameSaved);
								askPlayerToRefresh(fileNameSaved);
								if(isMTPReady)
								{
									Log.d(TAG, "stopRecording() #1.5");
									MediaConnectorClient client = new MediaConnectorClient(fileNameSaved);
									MediaScannerConnection scanner = new MediaScannerConnection(RecorderService.this, client);
									client.setScanner(scanner);
									scanner.connect();
								}
								isPCMWAV = false;
							} catch (IOException | InterruptedException e) {
								Log.d(TAG, "stopRecording() #1.6");
								e.printStackTrace();
							}
						}
					});
					saveFile.start();
				}
				else
				{
					// The MP3 branch has no header to patch, so the player refresh and media scan
					// are issued at once.
					Log.d(TAG, "stopRecording() #2");
					askPlayerToRefresh(fileNameSaved);
					if(isMTPReady)
					{
						MediaConnectorClient client = new MediaConnectorClient(fileNameSaved);
						MediaScannerConnection scanner = new MediaScannerConnection(RecorderService.this, client);
						client.setScanner(scanner);
						scanner.connect();
					}
					isMP3 = false;
				}
			}
			else
			{
				Log.d(TAG, "stopRecording() #3");
				try{
					// Stops the 25 ms amplitude polling before the recorder is stopped; a poll
					// already in flight is covered by the catches in MediaRecorderSendSample.
					if(timer_lastLevel != null)timer_lastLevel.cancel();
					if (mediaRecorder != null)
					{
					// MediaRecorder.stop throws a RuntimeException when no valid data was
					// recorded, for example right after start; the RuntimeException catch below
					// absorbs it.
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
					}
					fileNameSaved = currentFileName;
					askPlayerToRefresh(fileNameSaved);
					if(isMTPReady)
					{
						MediaConnectorClient client = new MediaConnectorClient(fileNameSaved);
						MediaScannerConnection scanner = new MediaScannerConnection(RecorderService.this, client);
						client.setScanner(scanner);
						scanner.connect();
					}
				}
				catch(IllegalStateException e)
				{
					e.printStackTrace();
					Log.d(TAG, "stopRecording() #3.1");
				}
				catch(NullPointerException e)
				{
					e.printStackTrace();
					Log.d(TAG, "stopRecording() #3.2");
				}
				catch(RuntimeException e)
				{
					e.printStackTrace();
					Log.d(TAG, "stopRecording() #3.3");
				}
			}
			// Cancels the tick timer and then zeroes counter, so the next recording shows 0.
			if(timer != null)timer.cancel();
			onTimerTick(true);
			
			SetProgressBarToZero();
			SetProgressTimerToZero();
			notificationSetter();
			if(wakeLock.isHeld())wakeLock.release();
			unregisterReceiver();
			if(myShake != null)myShake.unRegisterToSensor();
			// editor is null if neither onStartCommand nor an error path has created one yet.
			if(editor != null)
			{
				editor.putInt(STATE_STRING, STOP_REC);	
				editor.commit();
			}
			Log.e("RecordServiceLog","recording stopped");
			// Cleared before the rename, so a new start is not refused while this thread waits on
			// saveFile.
			recorderStopBusy = false;
			if(!alternativeFilename.equals(""))
			{
				Log.d(TAG, "Alternative file if");
				// The file is renamed or deleted only once its header is patched.
				try {
					if (saveFile != null) saveFile.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				renameLastFileToUserDefinedName();
			}
		}
		else
		{
			// Do not allow call of stopRecording if recorderIsBusy == true
			handler.post(new Runnable() {public void run() {
				Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.recorderNotReady), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
				toast.show();
			}});
			
			refreshUi();
		}
	}
	/**
	 * Applies the name a client set through setAlternativeFilename: one marker value deletes the
	 * saved file, and any other non-empty value renames it inside dir, keeping the extension, then
	 * tells the player the new path. alternativeFilename is reset to empty at the end in every
	 * case.
	 */
	private void renameLastFileToUserDefinedName() {
		Log.d(TAG, "renameLastFileToUserDefinedName()     "+"fileNameSaved = "+fileNameSaved+",       dir = "+dir+",      alternativeFilename = "+alternativeFilename);
		// An exact match on this marker string deletes the saved file instead of renaming it.
		if(alternativeFilename != null && alternativeFilename.equals("nogetsomoeq"))
		{
			File from = new File(fileNameSaved);
			from.delete();
		}
		else
		//rename last recorded stopped file to name defined by user
		if(alternativeFilename != null && !alternativeFilename.equals(""))
		{
			if(fileNameSaved!=null&&fileNameSaved.contains("."))
			{
				// Keeps the suffix from the last dot in the saved path. For example,
				// "/storage/Recorder/REC_a.wav" with name "talk" gives "talk.wav" in dir.
				int punctuationIndex = fileNameSaved.lastIndexOf(".");
				alternativeFilename = alternativeFilename+fileNameSaved.substring(punctuationIndex);
			}
			Log.d(TAG, "renameLastFileToUserDefinedName()   altered new fileName = "+alternativeFilename);
			
			File directory = new File(dir);
			// Renames only when dir exists; the player is asked to refresh the new path whatever
			// renameTo returns.
			if (directory.exists()) { 
				Log.d(TAG, "renaming file to user defined name");
				File from = new File(fileNameSaved);
				File to = new File(dir, alternativeFilename);
				from.renameTo(to);
				askPlayerToRefresh(dir+"/"+alternativeFilename);
			}
		}
		alternativeFilename = "";
	}
	/**
	 * Checks whether a name without extension is already used in dir, adding the extension that
	 * matches the current encoder; for example "talk" with AAC checks dir/talk.mp4. If no case
	 * matches, dir itself is tested.
	 */
	public static boolean isFileNameTaken(String filename)
	{
		 			File to = new File(dir);
		 			if(Encoder == MediaRecorder.AudioEncoder.AMR_NB)to = new File(dir, filename + AUDIO_RECORDER_FILE_EXT_3GP);
		 			if(Encoder == MediaRecorder.AudioEncoder.AAC)to = new File(dir, filename + AUDIO_RECORDER_FILE_EXT_AAC);
		 			if(Encoder == MP3)to = new File(dir, filename + AUDIO_RECORDER_FILE_EXT_WAV);
		 			if(Encoder == PCMWAV)to = new File(dir, filename + AUDIO_RECORDER_FILE_EXT_WAV);
		 			Log.d(TAG, "File exist "+to.exists());
		 			return to.exists();
		
	}
	
	/**
	 * Teardown used when a write fails during a recording: clears all flags, including the mode
	 * latches, stops and releases AudioRecord, cancels both timers and resets UI, notification and
	 * persisted state. Unlike stopRecording it patches no header and refreshes no player.
	 */
	private void stopWhileRecError() {
		editor = statusPref.edit();
		isRecording = false;
		isPause = false;
        isCommingFromPause = false;
		isPCMWAV = false;
		isMP3 = false;
		if(recorder != null)
		{
			recorder.stop();
			Log.e("RecordServiceLog","Recording stopped");
			recorder.release();
			Log.e("RecordServiceLog","recorder released");
		}
		if(timer != null)timer.cancel();
		onTimerTick(true);
		if(timer_lastLevel != null){timer_lastLevel.cancel();}
		notificationSetter();
		SetProgressBarToZero();
		SetProgressTimerToZero();
		if(wakeLock.isHeld())wakeLock.release();
		unregisterReceiver();
		if(myShake != null)myShake.unRegisterToSensor();
		editor.putInt(STATE_STRING, STOP_REC);	
		editor.commit();
		
	}
	/**
	 * Teardown used when the output file cannot be opened: stops the recorder that the current
	 * Encoder uses, resets timers, UI, notification and persisted state, then tells Client
	 * FILENOFINDEXCEPTION. The error code is persisted only after that message is sent.
	 */
	private void stopError() {
		isRecording = false;
		isPause = false;
        isCommingFromPause = false;
		isPCMWAV = false;
		isMP3 = false;
		if(Encoder == PCMWAV)
		{
			if(recorder != null)
			{
				recorder.stop();
				Log.e("RecordServiceLog","Recording stopped");
				recorder.release();
				Log.e("RecordServiceLog","recorder released");
			}
		}
		else
		{	
			try{
				if(timer_lastLevel != null)timer_lastLevel.cancel();
				mediaRecorder.stop();
				mediaRecorder.release();
			}
				catch(IllegalStateException e)
				{
					
					e.printStackTrace();
					
				}
				catch(NullPointerException f)
				{
					f.printStackTrace();
					
				}
		}
		if(timer != null)timer.cancel();
		onTimerTick(true);
		notificationSetter();
		SetProgressBarToZero();
		SetProgressTimerToZero();
		if(wakeLock.isHeld())wakeLock.release();
		unregisterReceiver();
		if(myShake != null)myShake.unRegisterToSensor();
		editor.putInt(STATE_STRING, STOP_REC);	
		editor.commit();
		String temp = getResources().getString(R.string.storageacceserorr);
		Log.e("RecordServiceLog", temp);
		if (Client != null) {
            try {

				Client.send(Message.obtain(null, FILENOFINDEXCEPTION,0,0));
				editor = statusPref.edit();
				editor.putInt(FileNotFoundException, FILENOFINDEXCEPTION);	
				editor.commit();
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has
                // crashed.
            	e.printStackTrace();
            }
        }
	}

	/**
	 * Pause exists only for raw recordings. AudioRecord is stopped but kept, so startRecording can
	 * restart it and append, and the seconds timer is cancelled without resetting counter.
	 * MediaRecorder recordings get a "not supported" toast instead.
	 */
	private void pauseRecording()
	{
		if((isPCMWAV|isMP3))
		{
		// Clearing isRecording ends the writer loop, which then flushes and closes the file; the
		// resume reopens it in append mode.
		isRecording = false;
		isPause = true;
		if(recorder != null)
		{
			try
			{
				recorder.stop();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
				refreshUi();
				isPause = false;
				notificationSetter();
			}
		}
		Log.e("RecordServiceLog","Paused");
		if(timer != null)timer.cancel();
		if(timer_lastLevel != null){timer_lastLevel.cancel();}
		// Registered again when the recording resumes.
		unregisterReceiver();
		SetProgressBarToZero();
		if (isNotification)notificationSetter();
		}
		else
		{
			handler.post(new Runnable() {public void run() {
				Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.pauseNotSupported), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
				toast.show();
			}});
		}
	}
	/**
	 * Finalises a recording that was cut off by service teardown or a restart. It persists
	 * STOP_REC, takes the path from statusPref (falling back to currentFileName), clears state and
	 * listeners, stops AudioRecord and, for a .wav file, patches the header and optionally
	 * requests a media scan. Returns the path for the caller to report.
	 */
	private String backUp()
	{
		editor.putInt(STATE_STRING, STOP_REC);	
		editor.commit();
		// After a restart currentFileName is empty, so the persisted CURRENT_PATH is what locates
		// the file.
		String BackFileName = statusPref.getString(CURRENT_PATH, currentFileName);
		isRecording = false;
		isPCMWAV = false;
		isPause = false;
		unregisterReceiver();
		if(myShake != null)myShake.unRegisterToSensor();
		if(wakeLock.isHeld())wakeLock.release();
		timer_lastLevel.cancel();
		if(timer != null)timer.cancel();
		onTimerTick(true);
		if(timer_lastLevel != null){timer_lastLevel.cancel();}
		if(recorder != null)
		{
		    try
		    {
		    	recorder.stop();
		    	Log.e("RecordServiceLog","Recording stopped");
		    	recorder.release();
		    	Log.e("RecordServiceLog","recorder released");
		    }
		    catch(IllegalStateException e)
		    {
		    	recorder = null;
		    }
		}
		String temp = "";
		File file = new File(BackFileName);
	       // A missing file leaves temp empty, so no header work is done.
	       if(file.exists())
	       {
	           temp = file.getName();
	       }
		// The extension test uses the last four characters of the name: "REC_x.wav" gives ".wav".
		if(temp.length() >= 4) {  
			temp = temp.substring(temp.length() - 4);
			temp.toLowerCase();
			}  
			if(temp.equals(".wav"))
			{
				try
				{
					// Opening in append mode leaves the existing data in place before the header
					// sizes are rewritten.
					FileOutputStream os = new FileOutputStream(BackFileName, true);
					if(os != null)os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
						WriteWaveFileHeader(BackFileName);
						Log.e("RecordServiceLog","backup file: " + BackFileName);
						if(isMTPReady)
						{
							MediaConnectorClient client = new MediaConnectorClient(BackFileName);
							MediaScannerConnection scanner = new MediaScannerConnection(this, client);
							client.setScanner(scanner);
							scanner.connect();
						}
					} catch (IOException e) {
					e.printStackTrace();
					}
			}
			askPlayerToRefreshBackup(BackFileName);
			return BackFileName;
	}
	

	/**
	 * Each start command first checks the persisted state: START_REC while this process is neither
	 * recording nor paused means a recording never reached a stop path, so backUp finalises it,
	 * the user sees its path and the state resets to 0. Otherwise the intent is treated as an
	 * action. START_STICKY asks the system to recreate the service after it is killed, with a null
	 * intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Creates the editor field that the recording thread and the stop paths later reuse.
		editor = statusPref.edit();
		int state = statusPref.getInt(STATE_STRING, 0);
		if((state == START_REC)&(!isPause & !isRecording))
		{
			String fileBackupName = backUp();
			Toast toast = Toast.makeText(RecorderService.this, getResources().getString(R.string.seriveUnStop)+
					fileBackupName, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
			toast.show();
			editor.putInt(STATE_STRING, 0);
			editor.commit();
			if(sNotification != null)
			{
				sNotification.cancel(1);
			}
		}
		else
		{
			notificationReceiver(intent);
		}
		return START_STICKY;
	}
	
	/**
	 * Set by the writer loop when a write fails; at the end of writeAudioDataToFile it chooses
	 * between a normal close and the WHILERECIOEXCEPTION report, and is then reset.
	 */
	private boolean WhileRecIOException = false;
	/**
	 * Polls MediaRecorder amplitude every 25 ms; it starts as an unscheduled Timer, so cancel
	 * calls made before any MediaRecorder recording have nothing to cancel.
	 */
	private Timer timer_lastLevel = new Timer();
	/**
	 * Bytes per AudioRecord read, from getMinBufferSize in initializeRecord.
	 */
	private int bufferSize = 0;
	private AudioRecord recorder = null;
	private Thread recordingThread = null;
	private Thread saveFile=null;
	private MediaRecorder mediaRecorder;
	private String fileNameSaved ="";
	short[] buffer;
    byte[] mp3buffer;
    private int tempFileCounter = 0;
    /**
     * Two worker threads compute level peaks away from the recording thread; a fixed pool queues
     * tasks without limit when they fall behind.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);//creates max. 2 threads
    private SharedPreferences statusPref;
    /**
     * Body of the recording thread for raw modes. It opens the file, appending on resume or else
     * truncating it and writing a 44-byte WAV header with zero sizes, then loops while
     * isRecording: read, send a level sample, convert and write. On exit it flushes and closes the
     * file or reports WHILERECIOEXCEPTION; WriteWaveFileHeader fills the sizes later.
     */
    private void writeAudioDataToFile(String filePath) {
		boolean isWasMP3 = false;
		Log.d(TAG, "writeAudioDataToFile      Dir = " + filePath);
		byte[] data = new byte[bufferSize] ;	
		// The rate, byte rate, block align and bit depth are little-endian values computed from
		// the settings: byte rate is rate × channels × bytes per sample, block align is channels ×
		// bytes per sample. At 16000 Hz, mono, 16-bit the byte rate is 32000 and block align 2.
		byte[] rawHeader = new byte[] {'R', 'I', 'F', 'F',               	0x24, 0, 0, 0,
										 0x57, 0x41, 0x56, 0x45,           	0x66, 0x6d, 0x74, 0x20,
										 16, 0, 0, 0,                      	1, 0,
										 (byte)REC_CHANNEL_INPUT, 0,                      	(byte)(REC_SAMPLE_RATE & 0xff),
										 (byte)((REC_SAMPLE_RATE >> 8) & 0xff), (byte)((REC_SAMPLE_RATE >> 16) & 0xff), (byte)((REC_SAMPLE_RATE >> 24) & 0xff),
										 (byte)((REC_SAMPLE_RATE*REC_CHANNEL_INPUT*(RECORDER_BPP/8)) & 0xff), (byte)(((REC_SAMPLE_RATE*REC_CHANNEL_INPUT*(RECORDER_BPP/8)) >> 8)  & 0xff), (byte)(((REC_SAMPLE_RATE*REC_CHANNEL_INPUT*(RECORDER_BPP/8)) >> 16) & 0xff), (byte)(((REC_SAMPLE_RATE*REC_CHANNEL_INPUT*(RECORDER_BPP/8)) >> 24) & 0xff),
										(byte)(REC_CHANNEL_INPUT*(RECORDER_BPP/8)), 0,                      	(byte)RECORDER_BPP, 0,
										 'd', 'a', 't', 'a',              	0, 0, 0, 0 };
		
		Log.d(TAG,"BufferSize "+bufferSize);
		Log.d(TAG,"PCM "+RECORDER_BPP);
		Log.d(TAG,"Sample Rate "+REC_SAMPLE_RATE);
		Log.d(TAG,"Channel "+REC_CHANNEL_INPUT);
		DataOutputStream os = null;
		// A resume appends raw samples to the existing file and writes no second header.
		if (isCommingFromPause)
		{
			Log.d(TAG, "writeAudioDataToFile() #1");
			try {
				os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath,true)));
			} catch (FileNotFoundException e) {
				stopError();
				e.printStackTrace();
			}
		}
		else
		{
			Log.d(TAG, "writeAudioDataToFile() #2");
			try {
				// A fresh start truncates any existing file with the same name.
				os = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filePath)));
				if(isPCMWAV){
					Log.d(TAG, "writeAudioDataToFile() #2.1");
					try {
							os.write(rawHeader, 0, rawHeader.length/*actual header length*/);
					} catch (IOException e) {
						Log.d(TAG, "writeAudioDataToFile() #2.2");
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
					// If the file cannot be opened, stopError tears everything down and os stays
					// null, so the loops below are skipped.
					stopError();
					Log.d(TAG, "writeAudioDataToFile() #2.3");
					e.printStackTrace();
			}
		}
			
		    int sample8Bit;
		
		 if(os != null){
			 Log.d(TAG, "writeAudioDataToFile() #3");
			if(isPCMWAV){
				Log.d(TAG, "writeAudioDataToFile() #3.1");
					// Ends when another thread clears isRecording through stop, pause or an error
					// path.
					while (isRecording){
				    
				    	// Blocking read of up to bufferSize bytes; it returns the count, or a
				    	// negative error code that makes the inner loop do nothing.
				    	SampleLength = recorder.read(data, 0, bufferSize);
				    	Log.d(TAG, "WriteAudioDataToFile()    samplelength = "+SampleLength);
				    	
				    	SendSample(SampleLength, data);
						try{
						for(int i=0; i<SampleLength; i=i+2)
						{
							if(RECORDER_BPP == 8)
							{
								// Reassembles a little-endian sample; the cast to short restores
								// the sign, so bytes 0x00, 0x80 give -32768.
								short sample = (short)((data[i+1] & 0xFF) << 8 | data[i] & 0xFF);
								// Gain scales each sample before conversion, for example 1000 ×
								// 2.5 = 2500.
								if(GAIN>1.0f){sample=(short) (sample*GAIN);}
								else if(GAIN<-1.0f){sample=(short) (sample/-GAIN);}
								// Converts signed 16-bit audio to unsigned 8-bit WAV data:
								// dividing by 256 keeps the high byte, and adding 128 moves the
								// midpoint. -32768 gives -128 + 128 = 0, 0 gives 128, and 32767
								// gives 127 + 128 = 255.
								sample8Bit = (byte) (sample / 256 + 128)  & 0xFF;
								os.write(sample8Bit);
							}
							else
							{
								short sample = (short)((data[i+1] & 0xFF) << 8 | data[i] & 0xFF);
								if(GAIN>1.0f){sample=(short) (sample*GAIN);}
								else if(GAIN<-1.0f){sample=(short) (sample/-GAIN);}
								// Low byte first, then high byte, keeping the little-endian order
								// WAV uses; DataOutputStream.write(int) writes only the low 8
								// bits.
								os.write((byte)(sample)  & 0xFF);
								os.write((byte)(sample>>8));
							}
						}
						}
						catch(IndexOutOfBoundsException e)
						{
							e.printStackTrace();
							Log.d(TAG, "writeAudioDataToFile() #4.1");
							WhileRecIOException = true;
						}
						catch (IOException e) {
							Log.d(TAG, "writeAudioDataToFile() #4.2");
							e.printStackTrace();
							try {
								os.flush();
							}
							catch (IOException g) 
							{
								Log.d(TAG, "writeAudioDataToFile() #4.3");
								g.printStackTrace();
							}
							finally 
							{
								try
								{
									os.close();
									stopRecording();
								}
								catch (IOException f)
								{
									Log.d(TAG, "writeAudioDataToFile() #4.4");
									f.printStackTrace();
								}
							}
							if(isIsRecording())
							{
								stopWhileRecError();
							}
							WhileRecIOException = true;
						}
					}
			}
			else
				if(isMP3)
				{
					Log.d(TAG, "writeAudioDataToFile() #5");
					isWasMP3 = true;
					while (isRecording){
						SampleLength = recorder.read(buffer, 0, bufferSize);
						SendSampleMP3(SampleLength, buffer);
						Log.e("TEST", String.valueOf(SampleLength));
						int encResult;
						if(GAIN>1.0f|GAIN<-1.0f)
						{

							Log.e("TEST", String.valueOf(GAIN));
							for(int i =0; i<SampleLength; i++)
							{
								if(GAIN>1.0f){buffer[i]=(short) (buffer[i]*GAIN);}
								else if(GAIN<-1.0f){buffer[i]=(short) (buffer[i]/-GAIN);}
							}
							encResult = myLame.encode(buffer, buffer, SampleLength, mp3buffer, REC_CHANNEL_INPUT);
						}
						else
						{
							encResult = myLame.encode(buffer, buffer, SampleLength, mp3buffer, REC_CHANNEL_INPUT);
						}
						try {
							os.write(mp3buffer, 0, encResult);
						} catch (IOException e1) {
							e1.printStackTrace();
							try{
								// After a failed write the encoder is flushed and any bytes it
								// returns are written before the stream is closed.
								int flushResult = myLame.flush(mp3buffer);

								if(flushResult != 0)
								{
									try{
										os.write(mp3buffer, 0, flushResult);
									} catch (IOException e){
										;
									}
								}
								os.flush();
							}catch (IOException g){g.printStackTrace();}
							
							finally
							{
								try
								{
									os.close();
									stopRecording();
								}catch (IOException f){f.printStackTrace();}
							}
							if(isIsRecording()){stopWhileRecError();}
							WhileRecIOException = true;
						}
					}
				}
		 }
		 // Normal end: for MP3 the encoder's remaining bytes are written, then the stream is
		 // flushed and closed. The stop thread joins this thread before it patches a WAV header,
		 // so it sees the final file size.
		 if(!WhileRecIOException)
		 {
		try {
			if(isWasMP3){
				int flushResult = myLame.flush(mp3buffer);

				if(flushResult != 0)
				{
					try{
						os.write(mp3buffer, 0, flushResult);
					} catch (Exception e){
						;
					}
				}
			}
			if(os!=null)os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		finally
		{
			try
			{
			    if(os!=null)os.close();
			    Log.d(TAG, "file closed, recorded successfully");
			}catch (Exception f){f.printStackTrace();}
		}
		 }
		 else
		 {
			 Log.e(LOG_TAG,"Error while recording file IO error");
			 refreshUi();
			 // The error goes to Client when one is bound; otherwise it is persisted under
			 // FileIOException.
			 if (Client != null) {

		            try {
		            	Client.send(Message.obtain(null, WHILERECIOEXCEPTION,0,0));
		            	Log.e(LOG_TAG,"Error while recording file IO error");
		            } catch (RemoteException e) {
		                // There is nothing special we need to do if the service has
		                // crashed.
		            	e.printStackTrace();
		            }
		        }
			 else
			 {
				 editor = statusPref.edit();
				 editor.putInt(FileIOException, WHILERECIOEXCEPTION);
				 editor.commit();
			 }
			 Log.e(LOG_TAG, "file closed");
			 WhileRecIOException = false;
		 }

	}
	/**
	 * Called every 25 ms by timer_lastLevel for MediaRecorder recordings. getMaxAmplitude returns
	 * the peak since the previous call, so each poll reports the peak of the last interval, and
	 * zero readings are not sent. The catches absorb polls that race with stop or release.
	 */
	private void MediaRecorderSendSample()
	{
		if(isIsRecording())
		{
			try
        	{
				int sample = mediaRecorder.getMaxAmplitude();

        		if((sample > 0)&(Client != null))
        		{
        			try {
        				Client.send(Message.obtain(null, UPDATE_LEVEL_BAR,sample,0));
    										
    					} catch (RemoteException e) {
    					// There is nothing special we need to do if the service has
    					// crashed.
    						e.printStackTrace();
    					}
        		}
        	}
        	catch(NullPointerException e)
        	{
        		e.printStackTrace();
            }
        	catch(IllegalStateException e)
        	{
        		e.printStackTrace();
            }
			catch(RuntimeException e)
			{
				e.printStackTrace();
			}
		}
	}
    
	/**
	 * Sends the new file path to the player client in a Bundle under "path"; nothing is sent when
	 * no player is registered.
	 */
	private void askPlayerToRefresh(String path)
	{
		if (PlayerClient != null) {

			try {
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				Message msg = Message.obtain(null, PLAYER_REFRESH_LIST);
				msg.setData(bundle);
				PlayerClient.send(msg);
				Log.e(LOG_TAG,"Refresh message sent to player");
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
				Log.e(LOG_TAG,"Sending Refresh Message to player Failed");
			} catch (NullPointerException e){
			}
		}
	}
	/**
	 * Notifies both clients after a backup: Client gets the bare code, and PlayerClient also gets
	 * the path in a Bundle.
	 */
	private void askPlayerToRefreshBackup(String path)
	{
		if (Client != null) {
            try {
            	Client.send(Message.obtain(null, PLAYER_REFRESH_LIST_BACKUP));     
            } catch (RemoteException e) {
                // There is nothing special we need to do if the service has
                // crashed.
            	e.printStackTrace();
            }
        }
		if (PlayerClient != null) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("path", path);
				Message msg = Message.obtain(null, PLAYER_REFRESH_LIST_BACKUP);
				msg.setData(bundle);
				PlayerClient.send(msg);
				Log.e(LOG_TAG,"Refresh message sent to player");
			} catch (RemoteException e) {
				// There is nothing special we need to do if the service has
				// crashed.
				e.printStackTrace();
				Log.e(LOG_TAG,"Sending Refresh Message to player Failed");
			}
		}
	}
	
    

    /**
     * Keeps the CPU running while recording with the screen off: the partial wake lock is acquired
     * on SCREEN_OFF and released on SCREEN_ON. Screen on and off broadcasts reach only receivers
     * registered in code, so it is registered here rather than in the manifest.
     */
    private void registBroadcastReceiver() {    

        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        

        mPowerKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String strAction = intent.getAction();

                if( strAction.equals(Intent.ACTION_SCREEN_OFF)){
                    if(!wakeLock.isHeld())wakeLock.acquire();
                    Log.e(LOG_TAG,"screen OFF");
                }
                else if( strAction.equals(Intent.ACTION_SCREEN_ON) ){
                	Log.e(LOG_TAG,"screen ON");
                	if(wakeLock.isHeld())wakeLock.release();	                	
                }
            }
        };

        // Registered on the application context, the same context unregisterReceiver uses.
        getApplicationContext().registerReceiver(mPowerKeyReceiver, theFilter);

    }
    
    private BroadcastReceiver mPowerKeyReceiver = null;
	/**
	 * Called from the stop, pause and error paths even when nothing is registered; an
	 * IllegalArgumentException for an unregistered receiver is caught and clears the field.
	 */
	private void unregisterReceiver() {
		
		try 
		{
			getApplicationContext().unregisterReceiver(mPowerKeyReceiver);
		} 
		catch (IllegalArgumentException e) 
			{
				mPowerKeyReceiver = null;
			}
		catch(NullPointerException e)
			{
				e.printStackTrace();
			}
	}
	/**
	 * Configures and starts MediaRecorder for AMR or AAC on the recording thread while
	 * recorderIsBusy blocks start and stop. A failure in prepare or start runs
	 * mediaRecorderExceptionHandler, then finally sends FAIL_TO_PREPARE: arg1 is 1 for an
	 * IOException unless the encoder is AAC on a platform before Honeycomb, and 0 otherwise.
	 */
	private void mediaRecorder(String path) {
		Log.d(TAG, "mediaRecorder()");
		recorderIsBusy = true;
		// A leftover instance is released before a new one is created, freeing its native
		// resources.
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		
		
		Boolean RuntietoExcept = false;
		Boolean IllegalStateExcept = false;
		Boolean IOExcept = false;

	    mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, output format, encoder and output file, then
        // parameters, prepare and start; calls out of order throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(outputFormat);
        mediaRecorder.setAudioEncoder(Encoder);
        Log.d(TAG, "path = "+path);
        mediaRecorder.setOutputFile(path);
         
    	// AAC is recorded at 44100 Hz; the other encoder here, AMR_NB, works at 8000 Hz.
    	if(Encoder == MediaRecorder.AudioEncoder.AAC){
    		mediaRecorder.setAudioSamplingRate(44100);
    	}
    	else
    	{
    		mediaRecorder.setAudioSamplingRate(8000);
    	}
    	mediaRecorder.setAudioChannels(REC_CHANNEL_INPUT);
    	// The bit rate is set only for AAC; AMR uses the encoder's default.
    	if(Encoder == MediaRecorder.AudioEncoder.AAC){
    		mediaRecorder.setAudioEncodingBitRate(EncodingBiteRate);
    	}
    	
        try {
        	mediaRecorder.prepare();
            mediaRecorder.start();
            
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        	IllegalStateExcept = true;
        	mediaRecorderExceptionHandler();
        } catch (IOException e) {
        	e.printStackTrace();
        	IOExcept = true;
        	mediaRecorderExceptionHandler();
        }
        catch(RuntimeException e){
        	e.printStackTrace();
        	RuntietoExcept = true;
        	mediaRecorderExceptionHandler();
        }
        finally
        {
        	if(IllegalStateExcept)
        	{
				if (Client != null) {
		            try {
		            	Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
		            } catch (RemoteException e1) {
		                // There is nothing special we need to do if the service has
		                // crashed.
		            	e1.printStackTrace();
		            }
				}
        	}
	        if(IOExcept)
	        {
	    		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)&(Encoder == MediaRecorder.AudioEncoder.AAC))
	    		{
	    			if (Client != null) {
    		            try {
    		            	Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
    		            } catch (RemoteException e1) {
    		                // There is nothing special we need to do if the service has
    		                // crashed.
    		            	e1.printStackTrace();
	    				}
	    			}
		        } 
	    		else if (Client != null) {
		            try {
		            	Client.send(Message.obtain(null, FAIL_TO_PREPARE, 1, 0));
		            } catch (RemoteException e1) {
		                // There is nothing special we need to do if the service has
		                // crashed.
		            	e1.printStackTrace();
		            }
	    			}
			}
	        if(RuntietoExcept)
	        {
				if (Client != null) {
		            try {
		            	Client.send(Message.obtain(null, FAIL_TO_PREPARE, 0, 0));
		            } catch (RemoteException e1) {
		                // There is nothing special we need to do if the service has
		                // crashed.
		            	e1.printStackTrace();
		            }
				}
	        }
	         // Cleared in finally, so the busy flag drops whether or not setup succeeded.
	         recorderIsBusy = false;
	     }
	}
	
	/**
	 * Resets flags, timers, UI, notification, wake lock, receiver and sensor and persists STOP_REC
	 * after a MediaRecorder setup failure.
	 */
	public void mediaRecorderExceptionHandler() {
		refreshUi();
		isRecording = false;
		isPause = false;
        isCommingFromPause = false;
		if(timer != null)timer.cancel();
		onTimerTick(true);
		if(timer_lastLevel != null){timer_lastLevel.cancel();}
		notificationSetter();
		SetProgressBarToZero();
		SetProgressTimerToZero();
		if(wakeLock.isHeld())wakeLock.release();
		unregisterReceiver();
		if(myShake != null)myShake.unRegisterToSensor();
		editor.putInt(STATE_STRING, STOP_REC);	
		editor.commit();
	}
	/**
	 * Builds dir/REC_ plus the date stamp and an extension chosen by Encoder (.3gp, .wav, .mp3, or
	 * .mp4 for AAC), creating dir if needed. An encoder outside these cases yields an empty
	 * string.
	 */
	private String getFilename(){
		File file = new File(dir);
		if (!file.exists()) {
		    file.mkdirs();
		}
		String FileName = new String();
		switch(Encoder)
		{
		case MediaRecorder.AudioEncoder.AMR_NB:
			FileName = (file.getAbsolutePath() + "/" + AUDIO_RECORDER_PREFIXNAME + myDateFormat.format(new Date(System.currentTimeMillis())) + AUDIO_RECORDER_FILE_EXT_3GP);
			break;
		case PCMWAV:
			FileName = ( file.getAbsolutePath() + "/" + AUDIO_RECORDER_PREFIXNAME + myDateFormat.format(new Date(System.currentTimeMillis())) + AUDIO_RECORDER_FILE_EXT_WAV);
			break;
		case MP3:
			FileName = ( file.getAbsolutePath() + "/" + AUDIO_RECORDER_PREFIXNAME + myDateFormat.format(new Date(System.currentTimeMillis())) + AUDIO_RECORDER_FILE_EXT_MP3);
			break;
		case MediaRecorder.AudioEncoder.AAC:
			FileName = (file.getAbsolutePath() + "/" + AUDIO_RECORDER_PREFIXNAME + myDateFormat.format(new Date(System.currentTimeMillis())) + AUDIO_RECORDER_FILE_EXT_AAC);
			break;
		}
		return FileName;
		}
	/**
	 * Same scheme with the custom prefix and counter: prefix "Lecture", counter 3 and WAV mode
	 * give dir/Lecture #3.wav.
	 */
	private String getCustomFileName(){
		File file = new File(dir);
		if (!file.exists()) {
		    file.mkdirs();
		}
		String FileName = "";
		switch(Encoder)
		{
		case MediaRecorder.AudioEncoder.AMR_NB:
			FileName = (file.getAbsolutePath() + "/" + CUSTOM_AUDIO_FILE_NAME + " #" + tempFileCounter + AUDIO_RECORDER_FILE_EXT_3GP);
			break;
		case PCMWAV:
			FileName = ( file.getAbsolutePath() + "/" + CUSTOM_AUDIO_FILE_NAME + " #" + tempFileCounter + AUDIO_RECORDER_FILE_EXT_WAV);
			break;
		case MP3:
			FileName = ( file.getAbsolutePath() + "/" + CUSTOM_AUDIO_FILE_NAME + " #" + tempFileCounter + AUDIO_RECORDER_FILE_EXT_MP3);
			break;
		case MediaRecorder.AudioEncoder.AAC:
			FileName = (file.getAbsolutePath() + "/" + CUSTOM_AUDIO_FILE_NAME + " #" + tempFileCounter + AUDIO_RECORDER_FILE_EXT_AAC);
			break;
		}
		return FileName;
		}
		
	NotificationManager sNotification;
	/**
	 * Uses the system display density: 70 dp at density 2.0 gives 140 px, the toast offset above
	 * the bottom edge.
	 */
	public static int dpToPx(int dp) {return (int) (dp * Resources.getSystem().getDisplayMetrics().density);}
	
	/**
	 * Rewrites only the two size fields of a WAV file that writeAudioDataToFile has closed,
	 * leaving its other header bytes as written. From the current file size it writes bytes 4–7 as
	 * size + 36 and bytes 40–43 as size, little-endian: a 32044-byte file gets 32080 and 32044.
	 * The array's other entries never reach the file.
	 */
	private void WriteWaveFileHeader(String filePath) throws IOException
	{
		Log.d(TAG, "WriteWaveFileHeader()    dir = "+filePath);
		File file = new File(filePath);
		RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		byte[] header = new byte[] {
				0x52, 0x49, 0x46, 0x46,//RIFF
				(byte)(randomAccessFile.getChannel().size()+36 & 0xFF), (byte)((randomAccessFile.getChannel().size()+36) >> 8 & 0xFF), (byte)((randomAccessFile.getChannel().size()+36) >> 16 & 0xFF), (byte)((randomAccessFile.getChannel().size()+36) >> 24 & 0xFF),
				0x57, 0x41, 0x56, 0x45,//WAVE
				0x66, 0x6d, 0x74, 0x20,//fmt
				0x10, 0, 0, 0,
				0x01, 0,
				0x01, 0x00,                                                 			//channels
				(byte)(REC_SAMPLE_RATE & 0xff), 
				(byte)((REC_SAMPLE_RATE >> 8) & 0xff), 
				(byte)((REC_SAMPLE_RATE >> 16) & 0xff), 
				(byte)((REC_SAMPLE_RATE >> 24) & 0xff),
				(byte)((REC_SAMPLE_RATE*2) & 0xff),										//byteRate
				(byte)(((REC_SAMPLE_RATE*2) >> 8) & 0xff), 
				(byte)(((REC_SAMPLE_RATE*2) >> 16) & 0xff), 
				(byte)(((REC_SAMPLE_RATE*2) >> 24) & 0xff),
				//blockAllign
				0x04, 
				0x00, 
				//bitPerSample
				(byte)RECORDER_BPP,
				0x00,
				0x64, 0x61, 0x74, 0x61,//data
				(byte)((randomAccessFile.getChannel().size()) & 0xFF), 
				(byte)((randomAccessFile.getChannel().size()) >> 8 & 0xFF), 
				(byte)((randomAccessFile.getChannel().size()) >> 16 & 0xFF), 
				(byte)((randomAccessFile.getChannel().size()) >> 24 & 0xFF)
		};
		
			// Offset 4 holds the RIFF size and offset 40 the data size; each write copies the
			// matching 4 bytes of the array.
			randomAccessFile.seek(4);//riffSize
			randomAccessFile.write(header, 4, 4);
			randomAccessFile.seek(40);//dataSize
			randomAccessFile.write(header, 40, 4);
			randomAccessFile.close();
	    }
	
	/**
	 * Returns Build.MANUFACTURER, the string SetEncoder compares.
	 */
	public static String getDeviceName()
	{
		return android.os.Build.MANUFACTURER;
	}
	 
}
