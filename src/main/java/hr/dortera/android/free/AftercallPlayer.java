/*
 * Drives a small audio player embedded in an after-call layout. It binds to a recorder service and
 * a player service through Messengers, and scans a folder chosen in preferences for recordings on
 * a background thread. It then asks the player service to load the newest recording, which starts
 * playback once the service answers. The constructor only stores the layout, so
 * initAftercallPlayer(context) must be called before anything else. Replies from both services
 * come back through PlayerMessenger to IncomingHandler, which drives the seek bar and play icon.
 * onDestroy unregisters, stops and unbinds both services.
 */
package hr.dortera.android.free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import dortera.shared.RecordingItem;
import dortera.shared.StorageHelper;

/**
 * Keeps the views, service links and recording list for one player layout. The view fields are
 * static, so each initialised instance overwrites the views of the previous one.
 */
public class AftercallPlayer {
	
	private static final String TAG="AftercallPlayer";
	/**
	 * Private preferences file that holds the PATH_CHANGE_PLAYER flag, which resueme reads and
	 * clears.
	 */
	private static final String PREFS_NAME = "hr.dortera.android.free;";
	
	/**
	 * Command codes placed in Message.what when this class sends requests to the player service.
	 */
	private static final int PLAY =  -15,PAUSE =  -16,STOP =  -18,RESET_PLAY =  -17;
    /**
     * Codes that IncomingHandler receives back from the services.
     */
    private static final int UI_UPDATE =  -19, SERVICE_READY =  -20, UI_UPDATE_STOP =  -21, USER_PROGRESS =  -22,REFRESH = -23;
    /**
     * Bundle key that carries the absolute path of the file sent with RESET_PLAY.
     */
    private static final String RESET_PLAY_STRING_PATH = "RESET_PLAY_STRING_PATH";
    /**
     * When this flag is true in PREFS_NAME, resueme rebuilds the recording list and then writes it
     * back to false.
     */
    public static final String PATH_CHANGE_PLAYER = "PATH_CHANGE_PLAYER";
    private static final String CURRENT_PATH = "";
    /**
     * Bundle key read from the SERVICE_READY reply to size the seek bar, in the same units as the
     * UI_UPDATE progress values.
     */
    private static final String SEEKERMAX = "SEEKERMAX";
	private static final String LOG_TAG = "Player_Fragment_Log";
	/**
	 * Reopened in resueme; the editor is used only to clear PATH_CHANGE_PLAYER.
	 */
	private SharedPreferences statusPref;
	private SharedPreferences.Editor editor;
	
	private RelativeLayout rl;
	/**
	 * Guards list building: no scan or count check runs while storageHelper reports storage
	 * unavailable.
	 */
	StorageHelper storageHelper = new StorageHelper();
	
	
	/**
	 * Assigned in initAftercallPlayer; until then these are null, so handler messages or taps
	 * arriving earlier would fail.
	 */
	private static LinearLayout Player;
	private  static SeekBar seekBar;
	private static ImageView PlayImage;
	

	// Recorder Service binding
	private Messenger rService = null;
	
	// Flag indicating whether we have called bind on the service
	private boolean rIsBound;
	
	/**
	 * Set only by initAftercallPlayer; every resource lookup, preference read and service call
	 * depends on it.
	 */
	private Context context;
	
	// Player Service binding
	private Messenger pService = null;
	
	// Flag indicating whether we have called bind on the service
	private boolean pIsBound;
	
	/**
	 * Only resets flags and lists and stores the layout; no views are looked up and no services
	 * are touched until initAftercallPlayer runs.
	 */
	public AftercallPlayer(RelativeLayout rl){
		pIsBound = false;
		isPlayerSet = false;
		externalPlayer = false;
		
		fileInfoList = new ArrayList<RecordingItem>();
		dir = "";
		done = false;
		busy = false;
		fileInfoWaiting = new ArrayList<RecordingItem>();
		firsStart = true;
		
		this.rl = rl;
	}
	
	/**
	 * The order matters: the player service is started and bound first because binding completes
	 * asynchronously, and the list scan started afterwards ends by sending RESET_PLAY through
	 * pService.
	 */
	public void initAftercallPlayer(Context context) {
		this.context = context;
		
		statusPref= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = statusPref.edit();
		
		//trying to restart player in case it's asleep/dead
		Intent intentPlayerService = new Intent(context, PlayerService.class);
		// Starting the service as well as binding it keeps it alive independently of this binding.
		context.startService(intentPlayerService);
		doBindServicePlayerService();
		
		Player = (LinearLayout) rl.findViewById(R.id.ac_Playerlayout);
		seekBar = (SeekBar) rl.findViewById(R.id.ac_seekBar);
		// Must follow the seekBar lookup because it reads the seek bar's drawables.
		changeSeekbarColor();
    	PlayImage = (ImageView) rl.findViewById(R.id.ac_imageViewplay);
		
		seekBar.setProgress(0);
    	
		backgroundGetListView();
		resueme();
		
		
        // A tap toggles pause and play through PlayerStatusSetter, according to the service's
        // current state.
        PlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d(TAG,"playLayout clicked");
            	PlayerStatusSetter();
            }
        });
        
        // A long press stops playback; pService is checked because the binding may not have
        // connected yet.
        PlayImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
            public boolean onLongClick(View v) {
				Log.d(TAG,"playLayout long clicked");
                try {
                	if (pService != null)
                		pService.send(Message.obtain(null, STOP));
					
				} catch (RemoteException e) {				
					e.printStackTrace();
				}
                return true;
            }
        });
		
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags made by the user are forwarded as USER_PROGRESS with arg1 = progress.
                // Programmatic setProgress calls made by IncomingHandler therefore do not echo
                // back to the service.
                if (fromUser) {
                    try {
						pService.send(Message.obtain(null, USER_PROGRESS, progress, 0));
					} catch (RemoteException e) {					
						e.printStackTrace();
					}
                }
            }

        });
		
	}
	
	/* Handler of incoming messages from service.  */
    class IncomingHandler extends Handler {
        /**
         * Runs on the Looper of the thread that constructed this object, because the Handler is
         * created without an explicit Looper in the PlayerMessenger field initialiser.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	// arg1 == 1 means the file sent with RESET_PLAY was loaded. setPlayer sizes the
            	// seek bar and PLAY starts playback at once, so a loaded file auto-plays.
            	case SERVICE_READY:
					if (msg.arg1 == 1) {
						// decide if the service is OK
						setPlayer(msg.getData());
						try {
							pService.send(Message.obtain(null, PLAY));
							PlayImage.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.pause_cdo));
						} catch (RemoteException e) {
							e.printStackTrace();
							Log.d(TAG, "Couldn't send play msg");
						}
					} else {		
						// handle on the service responded with a result fault
						Toast.makeText(context, "File not found",
								Toast.LENGTH_LONG).show();
						// Clearing onclickSetFileInfo makes setPlayer ignore any later ready reply
						// until a new item is requested.
						ResetPlayer();
						onclickSetFileInfo = null;
					}
					break;
                case UI_UPDATE:
                	// A zero position is not applied, so a UI_UPDATE carrying 0 does not pull the
                	// bar back to the start.
                	if(msg.arg1 > 0){      		
                		seekBar.setProgress(msg.arg1);
                	}
                    break;
                // Playback ended: the icon returns to play and the bar shows the final position
                // carried in arg1.
                case UI_UPDATE_STOP:
                	PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play_cdo));
                	seekBar.setProgress(msg.arg1);
                	break;
                // Re-syncs the icon with PlayerService's static state; arg1 == 1 also rewinds the
                // bar.
                case REFRESH:
                	RefreshPlayButton();
                	if (msg.arg1 == 1) {
                		seekBar.setProgress(0);
                	}
                	break;
                case PLAYER_REFRESH_LIST_BACKUP:
                case RecorderService.PLAYER_REFRESH_LIST:
                	// list refresh requests are ignored here
                	break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
	
	
	  /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private final Messenger PlayerMessenger = new Messenger(new IncomingHandler());
	
    /**
     * Binds the recorder service, makes sure the player service is bound, syncs the icon and
     * applies two preferences. It then decides whether to rescan the folder: always when
     * PATH_CHANGE_PLAYER is set, otherwise only when every condition below holds.
     */
    private void resueme(){
    	doBindService();
    	CheckIfServiceIsRunning();
    	RefreshPlayButton();
    	
    	SharedPreferences preferencesShared = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    	// The pause-for-other-apps setting is pushed into PlayerService through a static setter
    	// each time this runs.
    	PlayerService.SetPauseForOther(preferencesShared.getBoolean(this.context.getResources().getString(R.string.pref_pause_for_other_app_key), false));
		
		
		externalPlayer = preferencesShared.getBoolean(this.context.getResources().getString(R.string.pref_external_player_key), false);
		// With the external player preference on, the embedded player is hidden and any playing or
		// paused track is stopped.
		if(externalPlayer){
			Log.d(TAG,"resueme()    externalPlayer = true");
			Player.setVisibility(View.GONE);
			if(PlayerService.IsPause()|PlayerService.IsPlaying()){
				try {
                	if (pService != null)
                		pService.send(Message.obtain(null, STOP));					
				} catch (RemoteException e) {				
					e.printStackTrace();
				}
				
			}			
		}else if(Player != null){
			Log.d(TAG,"resueme()    player not null");
			Player.setVisibility(View.VISIBLE);
		}
		
		// Storage must be available before the folder is touched at all.
		if(storageHelper.isAvailable()){			
			Log.d(TAG,"resueme()    storage available");
			statusPref= context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        editor = statusPref.edit();        
	        boolean IsDirChanged = statusPref.getBoolean(PATH_CHANGE_PLAYER, false);
	        
	        if(IsDirChanged){
	        	Log.d(TAG,"resueme()    isDirChanged = true");	    		
	        	backgroundGetListView();
	    		
	    		//updating status
	    		editor = statusPref.edit();
	        	editor.putBoolean(PATH_CHANGE_PLAYER,false);
	        	editor.commit();	    			        	
	        }else{
	        	Log.d(TAG,"resueme()    isDirChanged = false");
	        	// c1 starts false on the first call, because initAftercallPlayer has just started
	        	// a scan. c2 blocks a rescan while a recording is paused, and c1 is also cleared
	        	// while recording, so a file still being written is not listed.
	        	boolean c1 = !firsStart,c2= true,c3=true;
	        	
	        	if(RecorderService.isIsRecording())
		        	c1 = false;
		        if(RecorderService.isIsPause())
		        	c2 = false;
		        
		        c3 = !dir.equals("");
		        
		        // Non-short-circuit &, so all three flags are computed; the rescan path runs only
		        // when all are true.
		        boolean allConditions = c1&c2&c3;
		        
		        if(allConditions){
		        	Log.d(TAG,"resueme()    trying to get list view");
		        	dir_file = new File(dir);
					// The folder is created if missing so that listFiles has a directory to read.
					if (!dir_file.exists()) {
						dir_file.mkdirs();
					}
					fileList = dir_file.listFiles();  
					
					try{
						// Rescans only when the entry count differs from the count recorded by the
						// last scan and no scan is running. For example, currentFileSize 5 and 6
						// entries now triggers a rescan. A null listFiles result raises the
						// NullPointerException below, which also triggers a rescan.
						if((currentFileSize != fileList.length) & (busy?false:true)){		        		
			        		backgroundGetListView();
				        }
					}catch(NullPointerException e){
						backgroundGetListView();
						e.printStackTrace();
					}			        	
		        }
	        }
		}		
		Log.e(LOG_TAG, "Message Received");
		// After the first call, later calls may use the count comparison path.
		firsStart = false;
		
    }
    
    
    
    
    
    
    /**
     * Read from preferences in resueme; when true the embedded player stays hidden.
     */
    private boolean externalPlayer;
    /**
     * True only after a successful SERVICE_READY has sized the seek bar; PlayerStatusSetter
     * ignores taps while it is false.
     */
    private boolean isPlayerSet = false;
    /**
     * The item last sent with RESET_PLAY; setPlayer accepts a ready reply only while it is
     * non-null.
     */
    private RecordingItem onclickSetFileInfo;
    /**
     * Class for interacting with the main interface of the service.
     */
    ServiceConnection rConnection = new ServiceConnection() {
       
        // Registers PlayerMessenger with the recorder service so that service can send codes
        // handled in IncomingHandler.
        public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  We are communicating with the
			// service using a Messenger, so here we get a client-side
			// representation of that from the raw IBinder object.
        		rService = new Messenger(service);
				try {
					Message msg = Message.obtain(null, RecorderService.MSG_REGISTER_PLAYER);
					msg.replyTo = PlayerMessenger;
					rService.send(msg);
				} catch (RemoteException e) {					
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
       }
        
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        		rService = null;
			Log.e(LOG_TAG, "Player is disconnected");
        }
    };
    
    /**
     * rIsBound is set as soon as bindService is called, before the connection arrives.
     * doUnbindService therefore unbinds even when onServiceConnected never ran.
     */
    void doBindService() {
    	// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
    	context.bindService(new Intent(context, RecorderService.class), rConnection, Context.BIND_AUTO_CREATE);
        rIsBound = true;
    }

    /**
     * Runs only if a bind was requested. It unregisters when connected, then stops the recorder
     * service as well as unbinding from it.
     */
    void doUnbindService() {
    	Log.d(TAG,"doUnbindService() 0");
			// Detach our existing connection.
    	if (rIsBound) {
    		Log.d(TAG,"doUnbindService() 1");
    		// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
    		if (rService != null) {
    			Log.d(TAG,"doUnbindService() 2");
    			try {
    				Message msg = Message.obtain(null, RecorderService.MSG_UNREG_PLAYER);
    				msg.replyTo = PlayerMessenger;
    				rService.send(msg);
    			} catch (RemoteException e) {    
    				e.printStackTrace();
    			}catch (NullPointerException e) {
					e.printStackTrace();
				}
    		}
    		context.stopService(new Intent(context, RecorderService.class));
    		// Detach our existing connection.
    		context.unbindService(rConnection);
    		rIsBound = false;
			Log.d(TAG,"Player is unbound");
    	}
    }
    
    
    /**
     * Class for interacting with the main interface of the service.
     */
    ServiceConnection pConnection = new ServiceConnection() {
       
        // Creates the Messenger that all commands in this class go through, and registers
        // PlayerMessenger for replies.
        public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  We are communicating with the
			// service using a Messenger, so here we get a client-side
			// representation of that from the raw IBinder object.
        	pService = new Messenger(service);
			try {
				Message msg = Message.obtain(null, PlayerService.MSG_REGISTER_PLAYER);
				msg.replyTo = PlayerMessenger;
				pService.send(msg);
			} catch (RemoteException e) {					
				e.printStackTrace();
			}catch (NullPointerException e) {
				e.printStackTrace();
			}
       }
        
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        	pService = null;			
        }
    };
    
    /**
     * If PlayerService reports itself running, binding happens only when no Messenger exists yet;
     * otherwise the service is started and then bound.
     */
    private void CheckIfServiceIsRunning() {
        //If the service is running when the activity starts, we want to automatically bind to it.
        if (PlayerService.IsServiceRunning()) {
            if(pService == null)
            	doBindServicePlayerService();
        }else{
        	//trying to restart player in case it's asleep/dead
        	Intent intentPlayerService = new Intent(context, PlayerService.class);
			context.startService(intentPlayerService);
        	doBindServicePlayerService();
		}
    }
    
    /**
     * Like doBindService, pIsBound becomes true before the connection is established.
     */
    void doBindServicePlayerService() {
    	// Establish a connection with the service.  We use an explicit
		// class name because we want a specific service implementation that
		// we know will be running in our own process (and thus won't be
		// supporting component replacement by other applications).
    	context.bindService(new Intent(context, PlayerService.class), pConnection, Context.BIND_AUTO_CREATE);
        pIsBound = true;
    }

    /**
     * Unregisters when connected, then stops the player service and unbinds; does nothing if no
     * bind was requested.
     */
    void doUnbindServicePlayerService() {
    	Log.d(TAG,"doUnbindServicePlayerService() 0");
			// Detach our existing connection.
    	if (pIsBound) {
    		Log.d(TAG,"doUnbindServicePlayerService() 1");
    		// If we have received the service, and hence registered with
			// it, then now is the time to unregister.
    		if (pService != null) {
    			Log.d(TAG,"doUnbindServicePlayerService() 2");
    			try {
    				Message msg = Message.obtain(null, PlayerService.MSG_UNREGISTER_PLAYER);
    				msg.replyTo = PlayerMessenger;
    				pService.send(msg);
    			} catch (RemoteException e) {					
    				e.printStackTrace();
    			}catch (NullPointerException e) {
					e.printStackTrace();
				}
    		}
    		
    		
    		context.stopService(new Intent(context, PlayerService.class));
    		// Detach our existing connection.
    		context.unbindService(pConnection);
    		pIsBound = false;
    	}
    }
    
    
    
    // Date Format for getting the duration of records
    private static final DateFormat myDateFormat = new SimpleDateFormat("mm:ss");
    // Durations are not times of day, so no zone offset may shift them.
    static { myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
    /**
     * These two formats use the device's default time zone, because lastModified values are real
     * points in time.
     */
    private static final DateFormat myDateFormat_Full = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
    private static final DateFormat myDateFormat_Day = new SimpleDateFormat(", HH:mm:ss");
    
    /**
     * MediaPlayer.create returns null when the file cannot be prepared. The following getDuration
     * then throws, and the catch reports "00:00". The player is released after reading the
     * duration.
     */
    private String getFileDuration(File file){
    	String duration;
    	try
    	{
	    	Uri uri = Uri.fromFile(file);
	        MediaPlayer mp = MediaPlayer.create(context,uri);       
	        double durationDouble = mp.getDuration();  
	        duration = myDateFormat.format(new Date(mp.getDuration()));
	        
	        mp.release();
	        
	        if (durationDouble >= (1000*60*60)){
	        	// Example: 3725000 ms formats as "02:05" and 3725000 / 3600000 = 1, giving
	        	// "1:02:05".
	        	duration = String.valueOf((int)(durationDouble/(1000*60*60))) + ":" +duration;
	        }   
    	}catch(NullPointerException e){
    		e.printStackTrace();
    		duration = "00:00";
    	}        
        return duration;
    }
    
    /**
     * DateFormat.format(Object) takes the Integer as milliseconds; the same hour prefix rule as
     * getFileDuration applies.
     */
    private String getDurationFromMillis(int duration_int){
       	String duration;
    	try
    	{
    		duration = myDateFormat.format(duration_int);
	        if (duration_int >= (1000*60*60)){
	        	duration = String.valueOf(duration_int/(1000*60*60)) + ":" +duration;
	        }   
	        
    	}catch(NullPointerException e){
    		e.printStackTrace();
    		duration = "00:00";
    	}        
        return duration;
    }
    
    /**
     * Below 1 MiB the size is truncated to whole KB, so 524288 bytes gives "512KB". Otherwise two
     * decimals of MB in the default locale, so 1572864 bytes gives "1.50MB".
     */
    private String getFileSize(File file){
    	String fileSize;
    	double size = file.length();
    	
    	if(size < 1*1024*1024){
    		double result = size/(1024);
            fileSize = String.valueOf((int)result) + "KB";
    	}
    	else{
    		double result = size/(1024)/(1024);
    		fileSize = String.format("%.2f", result) + "MB";
    	}
    	return fileSize;
    }
    
    /**
     * Returns the full date and time unless the file was modified today or yesterday. In those
     * cases it returns the localized word followed by ", HH:mm:ss".
     */
    public String getFileCeation(File file, Context context){
        String fileCeation; 
        
        fileCeation = myDateFormat_Full.format(new Date(file.lastModified()));
        
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        
        c1.setTimeInMillis(System.currentTimeMillis());
        c2.setTimeInMillis(file.lastModified());
        
        if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){
    		fileCeation = myDateFormat_Day.format(new Date(file.lastModified()));
    		fileCeation = context.getResources().getString(R.string.Today) + fileCeation;
    	}else{		
    		// Moving the calendar back one day and comparing both YEAR and DAY_OF_YEAR handles the
    		// year boundary: on 1 January, 31 December of the previous year counts as yesterday.
    		c1.add(Calendar.DAY_OF_MONTH, -1);
	    		
    		if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){
	    		fileCeation = myDateFormat_Day.format(new Date(file.lastModified()));
	    		fileCeation = context.getResources().getString(R.string.Yesterday) + fileCeation;
	    	}
	    }   
        
        return fileCeation;
    }
    
    //for getting the list------------------------------------------------------
    
	private CustomAdapter customAdapter;
	/**
	 * Raw directory listing, read by the scan thread and by resueme's count check.
	 */
	private File[] fileList;
	private File dir_file;
	/**
	 * Folder path from the location preference; an empty string disables scanning.
	 */
	private String dir;
	private Thread myListThread;
	/**
	 * Ends the scan thread's loop; set to true in the finally block, so the loop body runs once.
	 */
	private Boolean done = false;
	/**
	 * True while the scan thread works; resueme will not start a count-triggered rescan meanwhile.
	 */
	private boolean busy = false;
	/**
	 * Number of entries counted by the last scan, compared with fileList.length in resueme.
	 */
	private int currentFileSize;
	/**
	 * Recordings built by the scan, newest first, shared between the scan thread and later
	 * callers.
	 */
	private List<RecordingItem> fileInfoList = new ArrayList<RecordingItem>();
	/**
	 * Items merged at the front of fileInfoList at the end of a scan, then cleared.
	 */
	private List<RecordingItem> fileInfoWaiting = new ArrayList<RecordingItem>();
	private boolean firsStart = true;
		
	private Handler mHandler_List = new Handler();
	/**
	 * A final constant with a constant initialiser, so it can serve as a case label;
	 * IncomingHandler ignores this code.
	 */
	private final int PLAYER_REFRESH_LIST_BACKUP = -14;
	
	/**
	 * Reads the folder from preferences and lists it on the calling thread. A worker thread then
	 * sorts the entries newest first and turns the newest compatible one into a RecordingItem. It
	 * counts the remaining entries, merges waiting items, and finally sends the first list item to
	 * the player service for loading.
	 */
	public void backgroundGetListView(){
		Log.d(TAG,"backgroundGetListView()");
		SharedPreferences preferencesShared = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		dir = preferencesShared.getString(context.getResources().getString(R.string.pref_location_key), "");
		
		boolean isdirok = true, isStorageAvailable = true;
		isStorageAvailable = storageHelper.isAvailable();
		isdirok = !dir.equals("");
		
		if(isdirok & isStorageAvailable){
			Log.d(TAG,"backgroundGetListView()       1");
			// Reset so the count built by this scan can be compared with the listing later.
			currentFileSize = 0; //just making sure it's zero 
			dir_file = new File(dir);
			if (!dir_file.exists()) {
				dir_file.mkdirs();
			}
			fileList = dir_file.listFiles();
			
			done = false;
			// Cleared before the thread starts, so a rescan does not add duplicates.
			fileInfoList.clear();
			
			myListThread = new Thread(new Runnable() {
	 			
				@Override
				public void run() {
					Log.d(TAG,"backgroundGetListView()       started thread");
					busy = true;
					List<File> tempTest = returnFIFS(fileList);
					Log.d(TAG,"backgroundGetListView()       tempTest.size() = " + tempTest.size() + ",     done = " + done);
					int i=0,tempTestSize,fileInfoWaitingSize;
					String temp;
					RecordingItem fileInfoLoop;
					
					// An empty folder makes get(0) throw IndexOutOfBoundsException; it is caught,
					// and the finally block still finishes the scan.
					while(!done & context != null){ // initial add						
						Log.d("AftercallPlayer", "file count = "+i++);
						try{
							temp = tempTest.get(0).getName();
							Log.d(TAG,"temp = " + temp);
							
							// Takes the last four characters in lower case, so "Call.WAV" gives
							// ".wav"; names shorter than four characters are only counted.
							if(temp.length() >= 4){
								Log.d(TAG,"temp.length() > 4");
								temp = temp.substring(temp.length() - 4);
								temp = temp.toLowerCase();								
								
								boolean isCompatible = false, isNotBeingRecorded = false, isValidForAddition = false;
								
								isCompatible = temp.equals(".wav")|temp.equals(".3gp")|temp.equals(".mp4")|temp.equals(".mp3");
								isNotBeingRecorded = !RecorderService.isIsRecording();
								
								// Nothing is added while the recorder is recording or paused, so
								// an unfinished file is not offered for playback.
								isValidForAddition = isCompatible & isNotBeingRecorded & !RecorderService.isIsPause();
								
								if(isValidForAddition){
									Log.d(TAG,"remove file abreviation");
									RecordingItem fileInfoOut = new RecordingItem();
									
									fileInfoOut.setFile(tempTest.get(0));
									Log.d(TAG,"check1");
									fileInfoOut.setName(tempTest.get(0).getName());
									Log.d(TAG,"check2");
									fileInfoOut.setTime(getFileDuration(tempTest.get(0)));
									Log.d(TAG,"check3");
									fileInfoOut.setDate(getFileCeation(tempTest.get(0), context));
									Log.d(TAG,"check4");
									fileInfoOut.setSize(getFileSize(tempTest.get(0)));
									Log.d(TAG,"check5");
									fileInfoOut.setIconResId(getImageId(temp));
									Log.d(TAG,"check6");
									
									fileInfoList.add(fileInfoOut);
									
									currentFileSize++;
									Log.d(TAG,"fileInfoList.size() = "+fileInfoList.size() + ",     currentFileSize = " + currentFileSize);
								}
								
							}else if(temp != null){
								currentFileSize++;
							}							
						}catch(NullPointerException e){
							e.printStackTrace();
						}
						catch(IndexOutOfBoundsException e){
							e.printStackTrace();
						}finally{
							Log.d(TAG,"check7");
							tempTestSize = tempTest.size();
							for(int i1 = 1; i1<tempTestSize; i1++){
								temp = tempTest.get(i1).getName();
								if(temp.length() >= 4){
									temp = temp.substring(temp.length() - 4);
									temp = temp.toLowerCase();
									
									if( (temp.equals(".wav")) | (temp.equals(".3gp")) | (temp.equals(".mp4")) | (temp.equals(".mp3")) ){
										
										fileInfoLoop = new RecordingItem();
										
										fileInfoLoop.setFile(tempTest.get(i1));
										fileInfoLoop.setName(tempTest.get(i1).getName());
										fileInfoLoop.setTime(getFileDuration(tempTest.get(i1)));
										fileInfoLoop.setDate(getFileCeation(tempTest.get(i1), context));
										fileInfoLoop.setSize(getFileSize(tempTest.get(i1)));
										fileInfoLoop.setIconResId(getImageId(temp));
									}
								}	
								currentFileSize++;
							}
							
							// Each waiting item whose name differs from the current first item's
							// name is inserted at index 0, so later waiting items end up ahead of
							// earlier ones.
							if(fileInfoWaiting.size()>0){
								Log.d(TAG,"backgroundGetListView()       fileInfoWaiting.size() = " + fileInfoWaiting.size());
								fileInfoWaitingSize = fileInfoWaiting.size();
								
								for(int i2=0;i2<fileInfoWaitingSize;i2++){
									if(!fileInfoList.get(0).getName().equals(fileInfoWaiting.get(i2).getName())){
										fileInfoList.add(0, fileInfoWaiting.get(i2));
										currentFileSize++;
									}								
								}
								fileInfoWaiting.clear();
							}
							
							done = true;
							busy = false;
						}
					}
					Log.d(TAG,"fileInfoList.size() = " + fileInfoList.size());
					// The newest recording is loaded automatically; this send happens on the
					// worker thread.
					if(fileInfoList != null && !fileInfoList.isEmpty()){
						onItemClickSetService(fileInfoList.get(0));
					}
				} 
	        });
			
			myListThread.start();
		}
	}
	
	/**
	 * Selection sort by lastModified, newest first. Each pass takes the latest file among the
	 * first sizeListFile slots, appends it, shifts later slots left over it and shrinks the range.
	 * Example: times [10, 30, 20] give [30, 20, 10]. Ties keep the earlier slot because the
	 * comparison is strict. The input array is reordered in place, and null gives an empty list.
	 */
	public List<File> returnFIFS(File[] listFile){
		List<File> fileList = new ArrayList<File>();
		
	    if (listFile != null) {
	    	int sizeListFile = listFile.length; 
	        // Sort the files by their last modification date, newest first
	       
	    	int sizeList = listFile.length;
	    	
	    	for(int i=0; i<sizeList;i++){
	    		File TempFile = listFile[0];
		    	int pos = 0;
		    	
		    	for(int j=0; j<sizeListFile;j++){
		    		if(TempFile.lastModified()< listFile[j].lastModified()){
		    			TempFile = listFile[j];
		    			pos = j;
		    		}
		    	}
		    	fileList.add(TempFile);
		    	for(int k=pos;k<sizeListFile-1;k++){
		    		listFile[k]=listFile[k+1];
		    	}
		    	sizeListFile--;
	    	}
	    }
	    return fileList;
	}
	
	
	/**
	 * Looks up a drawable by name for each supported suffix; returns 0 for any other suffix or
	 * when getIdentifier finds no such drawable.
	 */
	private int getImageId(String string) {
		int ImageId=0;
		try{
			if (string.equals(".wav"))
				ImageId=context.getResources().getIdentifier("wav_v4", "drawable", context.getPackageName());
			else if (string.equals(".mp4"))
				ImageId=context.getResources().getIdentifier("mp4", "drawable", context.getPackageName());
			else if (string.equals(".3gp"))
				ImageId=context.getResources().getIdentifier("three_gp", "drawable", context.getPackageName());
			else if (string.equals(".mp3"))
				ImageId=context.getResources().getIdentifier("mp3", "drawable", context.getPackageName());
			
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return ImageId;
}
	
//-------------------------------------updating service and starting playing----------------------------------------------------------------------------------
	
	public void onItemClickSetService(RecordingItem fileInfo) {
			
		// Stored first so that setPlayer accepts the SERVICE_READY reply that answers this
		// request.
		onclickSetFileInfo = fileInfo;
		
		Bundle bundle_2 = new Bundle();				
		bundle_2.putString(RESET_PLAY_STRING_PATH, fileInfo.getFile().getAbsolutePath());
		
		int counter=0;
		
		Message msg = Message.obtain(null, RESET_PLAY);
		msg.replyTo = PlayerMessenger;
		msg.setData(bundle_2);
		
			// If the player service is not connected yet, pService is null and the send throws.
			// The catch then waits 500 ms and retries, and waits a further 1000 ms if still
			// unconnected. counter starts at 0 on each call, so this retry branch runs once per
			// call and blocks the calling thread while it sleeps.
			try{ 
				pService.send(msg);				
			} catch (RemoteException e) {				
				e.printStackTrace();	
				Log.e(LOG_TAG, "Couldn't send Item to service");
			}catch (NullPointerException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "NullPointerException catched due to pService being null - can happen on very slow devices as the service is not bound yet");
				if(counter<=2){
					counter++;
					try {
						Thread.sleep(500);
						
						if(pService != null)
							pService.send(msg);
						else{
							Thread.sleep(1000);
							if(pService != null)
								pService.send(msg);
						}							
					} catch (InterruptedException e1) {}
					catch (RemoteException e2){}
				}					
			} catch (Exception e) {
				e.printStackTrace();	
				Log.e(LOG_TAG, "Generic Exception catched");
			}
		
	}
/*--------------------------------------------player shenanigans--------------------------------------------------------------------*/
	
	public void setPlayer(Bundle data){
		Log.d(TAG,"setPlayer()");
		if(onclickSetFileInfo != null){
			Log.d(TAG,"setPlayer() 1");
			seekBar.setProgress(0);
			seekBar.setMax(data.getInt(SEEKERMAX));
			isPlayerSet = true;
	    }
	}
	
	public void onStopPlaying() {
    	PlayImage.setImageResource(R.drawable.play_cdo);
    }
	
	/**
	 * Clearing isPlayerSet makes taps do nothing until a new file is reported ready.
	 */
	public void ResetPlayer(){
		seekBar.setProgress(0);
		seekBar.setMax(0);
		
		PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play_cdo));
		
		isPlayerSet = false;
	}
	
	/**
	 * Playing and set sends PAUSE; paused and set sends PLAY; not set does nothing; set but idle
	 * sends PLAY to restart. The icon changes as soon as the command is sent, without waiting for
	 * a reply.
	 */
	public void PlayerStatusSetter() {
		Log.d(TAG,"PlayerStatusSetter()");
		if((PlayerService.IsPlaying()|PlayerService.IsPause())&isPlayerSet){

    		Log.d(TAG,"PlayerStatusSetter()1");
			if(PlayerService.IsPlaying()){
				try {
					//pause
					pService.send(Message.obtain(null, PAUSE));
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play_cdo));
				}catch (RemoteException e) {					
					e.printStackTrace();
					Log.d(TAG,"Couldn't send play msg");
				}				
			}else{
				try {
					//play (resume)
					pService.send(Message.obtain(null, PLAY));
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_cdo));
				} catch (RemoteException e) {					
					e.printStackTrace();
					Log.d(TAG,"Couldn't send play msg");
				}
			}
			
		}else{
			if(!isPlayerSet){
				Log.d(TAG,"PlayerStatusSetter()    isPlayerSet = false");
			}else{
				try {
					pService.send(Message.obtain(null, PLAY));
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_cdo));
				} catch (RemoteException e) {					
					e.printStackTrace();
					Log.e(LOG_TAG, "Couldn't send play msg");
				}
			}			
		}
	}
	
	/**
	 * Uses PlayerService's static playing flag, not any local state.
	 */
	private void RefreshPlayButton(){
		if(PlayerService.IsPlaying())
			PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_cdo));
		else
			PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play_cdo));
	}
	
	/**
	 * Tints all three track layers white and the thumb with a second color using SRC_ATOP. If the
	 * progress drawable is not a LayerDrawable, the seek bar is left unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void changeSeekbarColor() {

	    PorterDuff.Mode mMode = PorterDuff.Mode.SRC_ATOP;
	    int defaultColor = Color.parseColor("#ffffff");
	    int currentColor = Color.parseColor("#FBD24A");
	    
	    LayerDrawable layerDrawable ;
	    try{
	    	layerDrawable  = (LayerDrawable) seekBar.getProgressDrawable();
		} catch ( ClassCastException e ) {
		  // The progress drawable is not a LayerDrawable;
		  // in that case simply exit and leave the seekbar untouched.
		  return;
		}
	    
	    Drawable progressDrawable = layerDrawable.findDrawableByLayerId(
	        android.R.id.progress);
	    Drawable secondaryDrawable = layerDrawable.findDrawableByLayerId(
	        android.R.id.secondaryProgress);
	    Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(
	        android.R.id.background);

	    progressDrawable.setColorFilter(defaultColor, mMode);
	    secondaryDrawable.setColorFilter(defaultColor, mMode);
	    backgroundDrawable.setColorFilter(defaultColor, mMode);

	    // SeekBar.getThumb exists only from API 16, so older devices keep the default thumb.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
	    {
	        Drawable th = seekBar.getThumb();
	        th.setColorFilter(currentColor, mMode);
	    }

	    layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
	    layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryDrawable);
	    layerDrawable.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
	}
	
	/**
	 * Recorder first, then player; each unbind also stops its service.
	 */
	public void onDestroy() {
		Log.d(TAG,"onDestroy()");
		doUnbindService();
        doUnbindServicePlayerService();
      
    }
	
	/**
	 * Only unregisters this client's Messenger from the player service, and only while bound,
	 * connected and playing. No STOP is sent and the binding stays in place.
	 */
	public void stopPlaying() {
		if(pIsBound){
			Log.d(TAG,"stopPlaying() 1");
			if(pService != null && PlayerService.IsPlaying()){
				Log.d(TAG,"stopPlaying() 2");
				try {
					Message msg = Message.obtain(null, PlayerService.MSG_UNREGISTER_PLAYER);
					msg.replyTo = PlayerMessenger;
					pService.send(msg);
				} catch (RemoteException e) {					
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
