/*
 * Drives a background recording service from an after-call panel. It starts and binds
 * RecorderService, pushes the user's audio preferences into it, and turns record, pause, stop,
 * save and delete taps into integer command messages. Replies come back through a Messenger to
 * IncomingHandler, which stores the input level and elapsed time, updates the three button-state
 * flags and resets error markers in a private preference file. initAftercallRecorder must run
 * before anything else, because every other path uses the context it stores. Paused and recording
 * status is read from static RecorderService state, not from the local flags.
 */
package hr.dortera.android.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.Locale;

import dortera.shared.StorageHelper;

public class AftercallRecorder {

	private static final int START_REC = -3;
	private static final int PAUSE_REC = -6;
	private static final int STOP_REC = -4;
	private static final int UPDATE_UI = -7;
	private static final int PLAYER_REFRESH_LIST_BACKUP = -14;
	private static final int FAIL_TO_PREPARE = -990;
	private static final int UPDATE_LEVEL_BAR = -8;
	/**
	 * Handed to the service as replyTo during registration, so messages sent back to it are
	 * dispatched on IncomingHandler.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private final int FILENOFINDEXCEPTION = -999;			// file not found exception 
	private final int EXCEPTION_RESET = 0;		
	private final String FileNotFoundException = "FileNotFoundException";
	private final int WHILERECIOEXCEPTION = -998;			// I/O exception while recording 
	private final String FileIOException = "FileIOException";
	private static final String BACKUP_FILE_NAME = "BACKUP_FILE_NAME";
	private static final String FC_STRING = "FC_STRING";
	/**
	 * Holds the elapsed recording time received from the service. Because it is static, every
	 * instance of this class shares it.
	 */
	private static long counter = 0;
	private static final String PREFS_NAME = "hr.dortera.android.free;";
	private SharedPreferences statusPref;
	private SharedPreferences.Editor editor;
	private LinearLayout ll;
	public static final String PATH_CHANGE_REC = "PATH_CHANGE_REC";
	Messenger mService = null;
	boolean mIsBound;
	private static final String LOG_TAG = "Recorder_Fragment_Log";
	ServiceConnection sConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service){
			mService = new Messenger(service);
			try {
				// register this client with the service
				Message msg = Message.obtain(null, RecorderService.MSG_REGISTER_CLIENT);
				// replyTo gives the service an address for its replies to this object.
				msg.replyTo = mMessenger;
				mService.send(msg);

			} catch (RemoteException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		public void onServiceDisconnected(ComponentName name)
		{
			// While mService is null, sendMessageToService drops commands even though mIsBound
			// stays true.
			mService = null;

		}

	};
	StorageHelper storageHelper = new StorageHelper();
	private String 		DiskPaceLeft;
	/**
	 * Each command path below leaves exactly one of these flags true, and stopped is the resting
	 * state.
	 */
	private boolean REC_BUTTON_STATE = false, PAUSE_BUTTON_STATE = false, STOP_BUTTON_STATE = false;

	private Context context;
	private String AudioDetail = "";
	private boolean keepScreenOn;
	private int level = 0;
	public AftercallRecorder(LinearLayout ll)
	{
		super();
		this.ll = ll;
	}

	public void initAftercallRecorder(Context context)
	{
		this.context = context;
		// The service is started before it is bound, so it keeps running independently of the
		// binding. setService then reads preferences through the context stored above.
		Intent intent = new Intent(context, RecorderService.class);
		context.startService(intent);
		doBindService();
		setService();
		statusPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = statusPref.edit();
		STOP_BUTTON_STATE = true;
	}
	public void acRecRec()
	{
		startRecodingButton();
	}
	
	
	public void acRecStop()
	{
		// A running, unpaused recording is first paused and then stopped. In every other state,
		// only the stop command is sent.
		if (!RecorderService.isIsPause() && RecorderService.isIsRecording())
		{
		sendMessageToService(PAUSE_REC);
		
		REC_BUTTON_STATE = false;
		PAUSE_BUTTON_STATE = true;
		STOP_BUTTON_STATE = false;
		}
		stopRecordingButton();
	}
	
	public void acRecPause()
	{
		// Uses the record path, which toggles: a paused recording resumes, and an active WAV or
		// MP3 recording pauses.
		startRecodingButton();
	}
	
	public void acRecSave()
	{
		stopRecordingButton();
	}

	public void acRecDelete()
	{	
		// Sets the service's alternative filename to a fixed value before the stop request. Apart
		// from that, this path matches save.
		RecorderService.setAlternativeFilename("nogetsomoeq");
		stopRecordingButton();
	}
	
	private void sendMessageToService(int messageIn) {
		// Commands are silently dropped until onServiceConnected has set mService.
		if ((mIsBound) && mService != null) {
			try {
				Message msg = Message.obtain(null, messageIn);
				mService.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	private void startRecodingButton() {
		// Rebinds if the service runs but no connection is held. The connection arrives
		// asynchronously, so a command sent in this same call can still be dropped.
		CheckIfServiceIsRunning();

		// Check state of storage
		if (storageHelper.isAvailable()) {
			// Check if a recording is active or paused
			if (RecorderService.isIsRecording()  | RecorderService.isIsPause() ) {

				// A paused recording always resumes with START_REC. A recording that is neither
				// WAV nor MP3 matches neither branch, so tapping record does not pause it.
				if (RecorderService.isIsPause()) {
					sendMessageToService(START_REC);

					REC_BUTTON_STATE = true;
					PAUSE_BUTTON_STATE = false;
					STOP_BUTTON_STATE = false;
				} else if (RecorderService.isIsRecording() & (RecorderService.IsWAV() | RecorderService.IsMP3())) {

					sendMessageToService(PAUSE_REC);
					REC_BUTTON_STATE = false;
					PAUSE_BUTTON_STATE = true;
					STOP_BUTTON_STATE = false;
				}
			}

			else {
				// Recording and paused are both false in this branch, so the test reduces to
				// whether mService is null. Without a connection the controls reset to stopped;
				// with one, a new recording starts.
				if (!(mService != null & !RecorderService.isIsRecording() 
						& !RecorderService.isIsPause())) {
					stopRecordingButtonReset();

				} else {
					sendMessageToService(START_REC);

					REC_BUTTON_STATE = true;
					PAUSE_BUTTON_STATE = false;
					STOP_BUTTON_STATE = false;
				}
			}

		}
		else {
			stopRecordingButtonReset();
		}
	}



	private void stopRecordingButton() {

		// The flags switch to stopped even when the message was dropped for lack of a connection.
		sendMessageToService(STOP_REC);
		REC_BUTTON_STATE = false;
		PAUSE_BUTTON_STATE = false;
		STOP_BUTTON_STATE = true;
	

	}

	

	
	
	private void stopRecordingButtonReset() {

		Log.d("RecorderFragment", "textSec = " + getDurationFromSeconds(0));

	
		STOP_BUTTON_STATE = true;
		REC_BUTTON_STATE = false;
		PAUSE_BUTTON_STATE = false;
	
	}

	private void startRecordingButtReset() {


		if (storageHelper.isAvailable()) {
		
			REC_BUTTON_STATE = true;
			PAUSE_BUTTON_STATE = false;
			STOP_BUTTON_STATE = false;

		} else {

			stopRecordingButtonReset();

		}

	}

	private void pauseRecordingButtReset() {

		StorageHelper storageHelper = new StorageHelper();
		if (storageHelper.isAvailable()) {
		
			REC_BUTTON_STATE = false;
			PAUSE_BUTTON_STATE = true;
			STOP_BUTTON_STATE = false;
		} else {

			stopRecordingButtonReset();

		}

	}

	private void CheckIfServiceIsRunning() {
		// Binds only when the service reports it is running and no connection exists, so repeated
		// taps do not bind again while connected.
		if (RecorderService.isRunning())
			if (mService == null)
				doBindService();

	}

	void doBindService()
	{
		 context.bindService(new Intent(context,
				 RecorderService.class), sConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	
	}

	void doUnbindService() {
		// The unregister message is sent only when connected, but the service is stopped and
		// unbound whenever a bind was requested.
		if (mIsBound) {
			if (mService != null) {
				try {
					// unregister this client from the service
					Message msg = Message.obtain(null, RecorderService.MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();

				}

				catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			// Stopping matters here because the service was launched with startService, and
			// unbinding alone would not end it.
			context.stopService(new Intent(context, RecorderService.class));
			context.unbindService(sConnection);
			mIsBound = false;
		}

	}

	class IncomingHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			
			case UPDATE_LEVEL_BAR:
				level = msg.arg1;
				break;
				
			case PLAYER_REFRESH_LIST_BACKUP:
		
				stopRecordingButtonReset();
				
				// Writes EXCEPTION_RESET (0) under FC_STRING after the controls return to stopped.
				editor = statusPref.edit();
				editor.putInt(FC_STRING, EXCEPTION_RESET);
				editor.commit();
				break;

		
			case UPDATE_UI:
				break;

			case RecorderService.TIME_UP_UI:
				try
				{
					// An obj that is missing or not a Long throws, and the exception is ignored,
					// so the previous counter value is kept.
					counter = (Long) msg.obj;
				} catch(Exception e) {	}		
				
		// STATE_STRING defaults to 100 when absent, which never equals STOP_REC (-4). The counter
		// is therefore zeroed only when a stopped state has been saved.
		if (statusPref.getInt("STATE_STRING", 100) == STOP_REC)
					counter=0;

				break;

				

			case FILENOFINDEXCEPTION:

				// A missing file only resets the local controls and clears its marker. The I/O
				// error case below also sends STOP_REC to the service.
				stopRecordingButtonReset();

				
				editor = statusPref.edit();
				editor.putInt(FileNotFoundException, EXCEPTION_RESET);
				editor.commit();

				
				break;
				
			case WHILERECIOEXCEPTION:


				stopRecordingButton();

				editor = statusPref.edit();
				editor.putInt(FileIOException, EXCEPTION_RESET);
				editor.commit();
				break;
				
			case FAIL_TO_PREPARE:
			
				switch(msg.arg1)
				{

				}
				break;
					
			default:
				super.handleMessage(msg);
			}
		}
	}

	public void onDestroy() {

		doUnbindService();
	}

	/**
	 * Reads the recording preferences, passes them to RecorderService's static setters, estimates
	 * how many minutes of audio the free storage holds for the chosen format, and builds the
	 * AudioDetail summary. A non-numeric string in a numeric preference makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public void setService() {
		statusPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = statusPref.edit();
		SharedPreferences defaultPre = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		long sdAvailSize = 0;
		boolean mExternalStorageAvailable = false;
		double disTimeLeft = 0;
		double disTimeLeftTmp = 0;
		double coef = 1;
		String fileType ="";
		boolean IsMTPReady;
		boolean IsPauseOnCall;
		boolean IsShowNotification;
		boolean pathChangeRec;
		String recorderDir;
		String fileName;
		boolean stereo;
		int encodingFormat;
		String EncodingBitRate;
		String sampleRateS = "";
		String samplingFName;
		int MP3BitRate;
		int micGain;
		StorageHelper storageHelper = new StorageHelper();


		mExternalStorageAvailable = storageHelper.isAvailable();
		if (mExternalStorageAvailable) {
		    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are widened to long before multiplying: 2,000,000 blocks of 4096 bytes
			// is 8,192,000,000 bytes, which exceeds the int range. With no storage available, the
			// size stays 0 and every estimate below is 0.
			sdAvailSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();


		}


		//preferences encoding format and setting
		encodingFormat = Integer.valueOf(defaultPre.getString(context.getResources().getString(R.string.pref_encoding_format_key), "1"));
		EncodingBitRate = defaultPre.getString(context.getResources().getString(R.string.pref_acc_settings_key), "0");

		micGain = defaultPre.getInt(context.getResources().getString(R.string.pref_mic_gain_key), 10);

		// The default "-2" selects the 64 Kbps case in the MP3 switch below.
		MP3BitRate = Integer.valueOf(defaultPre.getString(context.getResources().getString(R.string.pref_mp3_bit_rate_key), "-2"));
		pathChangeRec = statusPref.getBoolean(PATH_CHANGE_REC, false);
		keepScreenOn = defaultPre.getBoolean(context.getResources().getString(R.string.pref_keep_while_rec_key), false);
	 	IsPauseOnCall = defaultPre.getBoolean(context.getResources().getString(R.string.pref_pause_rec_phone_call_key), false);
	 	IsMTPReady = defaultPre.getBoolean(context.getResources().getString(R.string.pref_ready_file_mtp_key), true);
	 	IsShowNotification = defaultPre.getBoolean(context.getResources().getString(R.string.pref_show_notification_key), true);
	 	RecorderService.SetIsMTPReady(IsMTPReady);
	    RecorderService.SetPauseCall(IsPauseOnCall);
		RecorderService.SetIsShowNotification(IsShowNotification);

		RecorderService.SetEncoder(encodingFormat);
		RecorderService.SetEncodingBiteRate(Integer.valueOf(EncodingBitRate));
		RecorderService.SetGain(micGain);
		RecorderService.SetMP3BiteRate(MP3BitRate);
		
		// The storage location is applied only when PATH_CHANGE_REC is set, and the flag is then
		// cleared, so later calls leave the directory alone.
		if(pathChangeRec)
		{
			recorderDir = defaultPre.getString(context.getResources().getString(R.string.pref_location_key), "");		
			RecorderService.SetDir(recorderDir);
			editor.putBoolean(PATH_CHANGE_REC, false);
			editor.commit();	
		
		}


		Log.e(LOG_TAG, "keepScreenOn " + keepScreenOn);
		samplingFName = defaultPre.getString(context.getResources().getString(R.string.pref_sampling_key), "0");

	

		stereo = defaultPre.getBoolean(context.getResources().getString(R.string.pref_stereo_key), false);
		boolean PCM16bit = defaultPre.getBoolean(context.getResources().getString(R.string.pref_pcm_key), true);
		
		fileName = defaultPre.getString(context.getResources().getString(R.string.pref_file_name_key), "");
		String channelStr;
		if(stereo)
		{
			// Stereo doubles coef, which scales only the PCM data rate.
			RecorderService.SetChannel(2);
			channelStr ="Stereo";
			coef *= 2;
		
		}
		else{
			RecorderService.SetChannel(1);
			channelStr ="Mono";
		}
	
		// remaining recording time in minutes for the chosen format
		switch (encodingFormat) {
		case -1:
			// Each fixed divisor is bytes per minute, calculated as bit rate / 8 × 60; for
			// example, 12,200 bit/s gives 91,500. Long division truncates, so 9,150,000 bytes
			// gives exactly 100 minutes.
			disTimeLeftTmp = sdAvailSize / 91500L;
			disTimeLeft =  disTimeLeftTmp;
			fileType = "12.2 Kbps 3GP";
			break;

		case 0:

			// Format 0 picks its divisor from the bit-rate setting. An unlisted value leaves the
			// estimate at 0 and fileType empty.
			switch (Integer.valueOf(EncodingBitRate)) {
			case -1:
				disTimeLeftTmp = sdAvailSize / 180000L;
				disTimeLeft =  disTimeLeftTmp;
				fileType = "24 Kbps ACC";
				break;

			case 0:
				disTimeLeftTmp = sdAvailSize / 360000L;
				disTimeLeft =  disTimeLeftTmp;
				fileType = "48 Kbps ACC";
				break;

			case 1:
				disTimeLeftTmp = sdAvailSize / 480000L;
				disTimeLeft =  disTimeLeftTmp;
				fileType = "64 Kbps ACC";
				break;
			default:

				break;

			}

			break;
		case 1:

			if(PCM16bit)
			{
				// coef becomes channels × bits per sample, so mono 16-bit gives 16 and stereo
				// 16-bit gives 32.
				coef *= 16;
				RecorderService.SetPCM(16);
				fileType ="16-bit PCM";
				
			}
			else
			{
				coef *= 8;
				RecorderService.SetPCM(8);
				fileType ="8-bit PCM";
			}
			switch (Integer.valueOf(samplingFName)) {
			case -1:
				RecorderService.SetSampleRate(8000);
				sampleRateS ="8Khz";
				// Bytes per minute = rate × coef / 8 × 60. At 8,000 Hz mono 16-bit that is
				// 960,000, so 96,000,000 free bytes gives 100 minutes.
				disTimeLeftTmp = (sdAvailSize) / ((8000.0 * coef) /8.0 * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			case 0:
				RecorderService.SetSampleRate(16000);
				sampleRateS ="16Khz";
				disTimeLeftTmp = (sdAvailSize) / ((16000.0 * coef) /8.0 * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			case 1:
				RecorderService.SetSampleRate(22050);
				sampleRateS ="22Khz";
				disTimeLeftTmp = (sdAvailSize) / ((22050.0 * coef) /8.0  * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			case 2:
				RecorderService.SetSampleRate(32000);
				sampleRateS ="32Khz";
				disTimeLeftTmp = (sdAvailSize) / ((32000.0 * coef) /8.0  * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			case 3:
				RecorderService.SetSampleRate(44100);
				sampleRateS ="44Khz";
				disTimeLeftTmp = (sdAvailSize) / ((44100.0 * coef) /8.0  * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			case 4:
				RecorderService.SetSampleRate(48000);
				sampleRateS ="48Khz";
				disTimeLeftTmp = (sdAvailSize) / ((48000.0 * coef) /8.0 * 60.0);
				disTimeLeft = disTimeLeftTmp;
				break;

			default:
				RecorderService.SetSampleRate(16000);
				disTimeLeftTmp = (sdAvailSize) / ((16000.0 * coef) /8.0  * 60.0);
				disTimeLeft = disTimeLeftTmp;
				sampleRateS ="16Khz";
				break;

			}	
			break;
		case 2:	

			
			
			
			// For MP3, the sample rate is only passed to the service, and the time estimate
			// depends on the bit rate alone.
			switch (Integer.valueOf(samplingFName)) {
			case -1:
				RecorderService.SetSampleRate(8000);
				sampleRateS ="8Khz";
				break;

			case 0:
				RecorderService.SetSampleRate(16000);
				sampleRateS ="16Khz";
				break;

			case 1:
				RecorderService.SetSampleRate(22050);
				sampleRateS ="22Khz";
				break;

			case 2:
				RecorderService.SetSampleRate(32000);
				sampleRateS ="32Khz";
				break;

			case 3:
				RecorderService.SetSampleRate(44100);
				sampleRateS ="44Khz";
				break;

			case 4:
				RecorderService.SetSampleRate(48000);
				sampleRateS ="48Khz";
				break;

			default:
				RecorderService.SetSampleRate(16000);
				sampleRateS ="16Khz";
				break;

			}
			
			switch(MP3BitRate) 
			{
			case -2:

				// At 64 Kbps: 64,000 / 8 × 60 = 480,000 bytes per minute. The other cases scale
				// the same way, up to 2,400,000 for 320 Kbps.
				disTimeLeftTmp = sdAvailSize / 480000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "64 Kbps MP3";
				break;
			case -1:

				disTimeLeftTmp = sdAvailSize / 720000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "96 Kbps MP3";
				break;
			case 0:

				disTimeLeftTmp = sdAvailSize / 960000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "128 Kbps MP3";
				break;
			case 1:


				disTimeLeftTmp = sdAvailSize / 1200000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "160 Kbps MP3";
				break;
			case 2:

				disTimeLeftTmp = sdAvailSize / 1440000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "192 Kbps MP3";
				break;
			case 3:

				disTimeLeftTmp = sdAvailSize / 1920000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "256 Kbps MP3";
				break;
			case 4:

				disTimeLeftTmp = sdAvailSize / 2400000L;
				disTimeLeft = disTimeLeftTmp;
				fileType = "320 Kbps MP3";
				break;
			default:


				break;
			}
			break;

		default:
			break;
		}

		// File Available space 
		if (disTimeLeft > 60) {
			// Estimates above 60 minutes are shown in hours. For example, 1,000 minutes becomes
			// "~16.7" and uses the plural string, which applies from 2 hours up.
			disTimeLeft = disTimeLeft / 60;
			String hours = context.getResources().getString(R.string.hour);
			if (disTimeLeft >= 2)
					hours = context.getResources().getString(R.string.hoursplural);
			DiskPaceLeft = context.getResources().getString(
							R.string.remainingstorage)
							+ " ~"
							+ String
									.format("%.1f", disTimeLeft)
									+ hours;

		}
		else if  (disTimeLeft  >=2) 
			{
			String min = context.getResources().getString(R.string.minplural);

		} 
		else {
			String min = context.getResources().getString(R.string.min);

		}


		// A non-empty file-name preference is passed as a name prefix, and an empty one turns the
		// prefix off.
		if (!fileName.equals("")) {

					RecorderService.SetPrefix(true, fileName);
				
			
		} else {
			RecorderService.SetPrefix(false, "");

		}
		
		StringBuilder details = new StringBuilder();
		// Only PCM and MP3 include the sample rate, giving for example "16Khz 16-bit PCM Mono",
		// while 3GP gives "12.2 Kbps 3GP Mono".
		if(encodingFormat == 2 | encodingFormat ==1)
			details.append(sampleRateS) .append(" ");
		details.append(fileType).append(" ");
		details.append(channelStr);
		AudioDetail = details.toString();
		

	}
	
	private String getDurationFromSeconds(long secs) {
		long hours, minutes, seconds;
		Locale locale = context.getResources().getConfiguration().locale;
		// Splits the total into hours, minutes and seconds: 3,725 becomes 01:02:05, while 125 has
		// no hours and prints as 02:05.
		hours = (secs / 3600);
		secs = secs % 3600;
		minutes = (secs / 60);
		secs = secs % 60;
		seconds = secs;

		if (hours > 0) {
			return String.format(locale, "%02d:%02d:%02d", hours, minutes,
					seconds);
		} else {
			return String.format(locale, "%02d:%02d", minutes, seconds);

		}

	}

}
