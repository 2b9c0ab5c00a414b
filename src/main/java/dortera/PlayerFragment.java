/*
 * Lists the audio recordings in the directory chosen in settings, newest first, and drives
 * playback in PlayerService through Messenger messages. A background thread scans the directory;
 * while its busy flag is set, recordings reported by the services wait in a queue that the scan
 * merges at the end. onResume compares a running entry count with the directory to decide whether
 * to rescan. Both services are bound and given the same incoming Messenger, and a row click sends
 * RESET_PLAY, whose SERVICE_READY reply fills the player and sends PLAY. A contextual action mode
 * over the adapter's selection offers share, delete, select all, set-as and rename.
 */
package dortera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import dortera.shared.PlayerService;
import dortera.shared.RecorderService;
import dortera.shared.RecordingItem;
import dortera.shared.StorageHelper;
import hr.dortera.android.free.CustomAdapter;
import hr.dortera.android.free.MediaConnectorClient;
import hr.dortera.android.free.R;

/**
 * Must be hosted by an AppCompatActivity, because the action mode is started through a cast. Its
 * views are looked up in the activity's hierarchy rather than in the fragment's own view.
 */
public class PlayerFragment  extends Fragment  {
	
	
	/**
	 * Message codes shared with PlayerService and RecorderService, and the services must use the
	 * same values.
	 */
	private static final int UI_UPDATE_STOP =-21;

	
	/**
	 * The recordings list. Its adapter is created over fileInfoList, so rows appear by changing
	 * that list and calling notifyDataSetChanged.
	 */
	private ListView myLisView;
	
	/**
	 * This field shares its name with the class CustomAdapter. Java resolves the bare name to the
	 * variable first, so every CustomAdapter.method call in this file goes to this instance.
	 */
	private CustomAdapter CustomAdapter;

	    /**
	     * Static, so these views are shared by every instance and refer to whatever
	     * onActivityCreated assigned last.
	     */
	    private static SeekBar seekBar;
	    /**
	     * Player is the whole built-in player panel, hidden when the external player is chosen.
	     * PlayLaout is its tap target: a tap plays or pauses and a long press stops.
	     */
	    private static LinearLayout Player,PlayLaout ;
	    private static ImageView PlayImage;
	   
	    /**
	     * Shows the playback position, updated from UI_UPDATE and UI_UPDATE_STOP messages and from
	     * the user's own drags.
	     */
	    private TextView TextCounterTimer;
	    /**
	     * Shows the chosen recording's length, taken from its list entry rather than from the
	     * service.
	     */
	    private TextView TextFinalTimer;
	    private TextView TextPlayingSong;
	    
	    /**
	     * The reply to RESET_PLAY, where an arg1 of 1 means the service accepted the file.
	     */
	    private static final int SERVICE_READY = -20;
		private static final int RESET_PLAY = -17;
	    
		
	  //static fianls
	    
		    private static final String SEEKERMAX ="SEEKERMAX";
	    	/**
	    	 * RESET_PLAY_STRING_PATH is the bundle key for the path sent with RESET_PLAY.
	    	 * SEEKERMAX, above, keys the seek-bar maximum read from the SERVICE_READY reply.
	    	 */
	    	private static final String RESET_PLAY_STRING_PATH="RESET_PLAY_STRING_PATH";
	    	private static final String CURRENT_PATH ="";
	    	
	    	 private static final String LOG_TAG = "Player_Fragment_Log";
	    	 
	    	 /**
	    	  * REFRESH syncs the play icon with PlayerService's playing flag, and with an arg1 of
	    	  * 1 it also rewinds the counter.
	    	  */
	    	 private static final int REFRESH = -23;
	    	    
	    	 /**
	    	  * Sent with the position the user dragged to in arg1.
	    	  */
	    	 private static final int USER_PROGRESS = -22;
	    	 
	    	 /**
	    	  * Read in onResume from the private preferences. A true value triggers a rescan,
	    	  * after which the flag is written back to false.
	    	  */
	    	 public static final String PATH_CHANGE_PLAYER = "PATH_CHANGE_PLAYER";//true for changed
	    	 
	    	 
	// messenger stuff	
	    	 private final Messenger PlayerMessenger = new Messenger(new IncomingHandler());
	    	    
	    	 /**
	    	  * A message code whose bundle path goes straight to refreshList, with no check that
	    	  * the file exists.
	    	  */
	    	 private final int PLAYER_REFRESH_LIST_BACKUP = -14;
	    	    
	    // binds
	    	 private boolean rIsBound;
	    	    
	    	 /**
	    	  * rIsBound and pIsBound record that a bind was requested, so each unbind method calls
	    	  * unbindService only when its flag is set, and then clears it.
	    	  */
	    	 private boolean pIsBound;
	    	    
	    	 /**
	    	  * Playback commands sent to PlayerService with no arguments.
	    	  */
	    	 private static final int PLAY = -15;
	    	 private static final int STOP = -18;
	    	 private static final int PAUSE = -16;
	    	 private static final int UI_UPDATE = -19;
	    	    
	    // Activites etc..
	    	private Context context;
	    	
	    	/**
	    	 * True once setPlayer has filled the player for a clicked file. Until then
	    	 * PlayerStatusSetter shows a toast instead of playing.
	    	 */
	    	private boolean isPlayerSet =false;
	    	/**
	    	 * Re-read from the preferences on each resume. When true, rows and playLastRecord open
	    	 * the file in another app instead of PlayerService.
	    	 */
	    	private boolean externalPlayer =false;
	    	
	    	/**
	    	 * The backing list of the adapter. The worker adds the newest entry directly and posts
	    	 * the rest, refreshList inserts at index 0, and every scan clears it first.
	    	 */
	    	private List<RecordingItem> fileInfoList = new ArrayList<RecordingItem>();
	    	
	    	private ProgressBar progressLoading;
	    	
	    	private Thread myListThread;
	    	/**
	    	 * The location from the preferences, reloaded by every scan. onResume and
	    	 * backgroundGetListView both skip their directory work while it equals the empty
	    	 * default.
	    	 */
	    	private String dir ="";
	    	private File dir_file;
	    	/**
	    	 * The snapshot from the last listFiles call. The scan sorts this array in place, and
	    	 * onResume and refreshList compare its length with currentFileSize.
	    	 */
	    	private File[] fileList;
	    	/**
	    	 * Set by the scan's finally block, and it ends the worker's loop.
	    	 */
	    	private Boolean done = false;
	    	
	    	/**
	    	 * Set by the worker for the length of a scan. While it is set, refreshList queues new
	    	 * entries instead of inserting them, and onResume does not start a second scan.
	    	 */
	    	private boolean busy=false;
	    	
	    	/**
	    	 * The private preferences holding PATH_CHANGE_PLAYER. The editor is fetched again
	    	 * before each write in onResume.
	    	 */
	    	private SharedPreferences statusPref;
	    	private SharedPreferences.Editor editor;
	    	
	    	/**
	    	 * Recordings reported during a scan, merged at the top of the list when the scan ends.
	    	 */
	    	private List<RecordingItem> fileInfoWaiting = new ArrayList<RecordingItem>();
	    	
	    	/**
	    	 * Directory entries seen by the last scan, adjusted on insert and delete, and compared
	    	 * with listFiles().length to notice outside changes.
	    	 */
	    	private int currentFileSize;
	    	
	    	/**
	    	 * Cleared at the end of the first onResume, after which count-based rescans are
	    	 * allowed.
	    	 */
	    	private boolean firsStart = true;
	    	
	    	 /**
	    	  * "mm" wraps at 60 minutes, so the duration helpers prefix the whole hours.
	    	  */
	    	 private static final DateFormat myDateFormat = new SimpleDateFormat("mm:ss");
	    	 // Durations are not times of day, so no zone offset may shift them.
	    	 static { myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }
		     /**
		      * Both date formats use the device's default time zone, unlike the UTC duration
		      * format. The day format begins with a comma and a space so it can follow the Today
		      * or Yesterday text.
		      */
		     private static final DateFormat myDateFormat_DateTime = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
		     private static final DateFormat myDateFormat_Day = new SimpleDateFormat(", HH:mm:ss");
		    
			/**
			 * The name of the private preferences file that holds PATH_CHANGE_PLAYER.
			 */
			private static final String PREFS_NAME = "hr.dortera.android.free;";
		    
		    /**
		     * The item whose play request is outstanding; the SERVICE_READY reply fills the player
		     * from it or removes it.
		     */
		    private RecordingItem onclickSetFileInfo;
		    
		    /**
		     * Created with the thread that constructs the fragment, normally the main thread, so
		     * the worker's posts run there and may touch the adapter and views.
		     */
		    private Handler mHandler_List = new Handler();  
	    	
	    	/**
	    	 * The running action mode, or null. Row clicks check it to choose between playing and
	    	 * selecting.
	    	 */
	    	private ActionMode mMode;
	    	
	    	/**
	    	 * Only its isAvailable check is used, to gate scans and inserts on external storage.
	    	 */
	    	StorageHelper storageHelper = new StorageHelper();
		
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PlayerFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceStates){
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		return inflater.inflate(R.layout.play_fragment, container, false);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Activites and contexts
    	context =getActivity();
    	// Read here so the field is set before onResume, which reads the path-changed flag from
    	// it.
    	statusPref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	this.editor = statusPref.edit();
    	
    	// start playerService
	    Intent intentPlayerService;
		intentPlayerService = new Intent(getActivity(), PlayerService.class);
		// Started, not only bound, so PlayerService runs independently of this fragment's binding;
		// onDestroy stops it.
		getActivity().startService(intentPlayerService);
 
		 // findViews

		Player			=(LinearLayout)getActivity().findViewById(R.id.Playerlayout);
		// These views are found through the activity, which works because the fragment's own view
		// is attached to the activity by the time onActivityCreated runs.
		TextCounterTimer =(TextView)getActivity().findViewById(R.id.textCounterTimer);
		TextFinalTimer   =(TextView)getActivity().findViewById(R.id.textFinalTime);
		TextPlayingSong	 =(TextView)getActivity().findViewById(R.id.textPlayingSong);
		PlayLaout 		 =(LinearLayout)getActivity().findViewById(R.id.LayoutToClick);
		seekBar 		 =(SeekBar)getActivity().findViewById(R.id.seekBar);
		PlayImage		 =(ImageView)getActivity().findViewById(R.id.imageViewplay);
		
		//set progress of seekBar 
		seekBar.setProgress(0);
		progressLoading=(ProgressBar)getActivity().findViewById(R.id.loading);
		myLisView = (ListView)getActivity().findViewById(R.id.MyistView);
		
		
		// Sets the adapter for our view		
	    CustomAdapter = new CustomAdapter(context,R.layout.player_row,fileInfoList);
	    
	    myLisView.setDividerHeight(0);
		// The adapter wraps fileInfoList itself, so the scan started below fills the visible list
		// as it runs.
		myLisView.setAdapter(CustomAdapter);
		
		myLisView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
			}
	    		
	    });
		
	    myLisView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				
				Log.e(LOG_TAG, "item Selected");
				// The adapter keeps its own selection. The action mode starts on the first
				// selected row and ends when the count falls to zero.
				CustomAdapter.toggleSelection(position);
				// The count is read after the toggle, so a long press that unselects the last row
				// ends the mode.
				int checkedItemCount=CustomAdapter.getSelectedCount();
				
				if(checkedItemCount>0){
					
					// The mode is started once and then reused, and its menu items are adjusted on
					// every selection change.
					if(mMode==null){
					   mMode= ((AppCompatActivity) getActivity()).startSupportActionMode(new ModeCallback());	
					}
					
					int tempAdapterSize = CustomAdapter.getCount();
					
					// Select all is hidden once every row is selected.
					if(tempAdapterSize==checkedItemCount){
						mMode.getMenu().findItem(R.id.selectAll).setVisible(false);
						
						
					}else{
					
						mMode.getMenu().findItem(R.id.selectAll).setVisible(true);
					
					}
					// rename and setAsRingtone act on keyAt(0) only, so they are offered only for
					// a single selection.
					if(checkedItemCount>1){
						mMode.getMenu().findItem(R.id.rename).setVisible(false);
						mMode.getMenu().findItem(R.id.setAsRingtone).setVisible(false);
					}else{
						mMode.getMenu().findItem(R.id.rename).setVisible(true);
						mMode.getMenu().findItem(R.id.setAsRingtone).setVisible(true);
					}
					// The title is the count, a space and the R.string.selected text, for example
					// 3 followed by that text.
					mMode.setTitle(Integer.toString(checkedItemCount)+" "+getActivity().getResources().getString(R.string.selected));
				}else{
					if(mMode!=null) mMode.finish();
				}
				return true;
			}
		});
		
	    myLisView.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// Outside action mode a tap plays the file; inside it a tap toggles selection,
				// like a long press.
				if(mMode==null){
					// externalPlayer was read in the last onResume.
					if(!externalPlayer){
						
						onItemClickSetService(CustomAdapter.getItem(position));
						
						
					}else{
						
						
						Intent intent = new Intent();
			            intent.setAction(android.content.Intent.ACTION_VIEW);
			            File file = CustomAdapter.getItem(position).getFile();
			            // The FileProvider authority is the package name plus .fileprovider. The
			            // read grant lets the chosen player open a file from the app's storage
			            // through a content URI instead of a file path.
			            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),"audio/*");
			            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			            startActivity(intent);	
					
					}
				}else{
				
					CustomAdapter.toggleSelection(position);
					
					// The same menu rules as the long-press handler follow, so a tap and a long
					// press leave the mode in the same state.
					int checkedItemCount=CustomAdapter.getSelectedCount();
					
					if(checkedItemCount>0){
						if(mMode==null){
						   mMode= ((AppCompatActivity) getActivity()).startSupportActionMode(new ModeCallback());	
						}
						
						int tempAdapterSize = CustomAdapter.getCount();
						
						if(tempAdapterSize==checkedItemCount){
							mMode.getMenu().findItem(R.id.selectAll).setVisible(false);
							
							
						}else{
						
							mMode.getMenu().findItem(R.id.selectAll).setVisible(true);
						
						}
						if(checkedItemCount>1){
							mMode.getMenu().findItem(R.id.rename).setVisible(false);
							mMode.getMenu().findItem(R.id.setAsRingtone).setVisible(false);
						}else{
							mMode.getMenu().findItem(R.id.rename).setVisible(true);
							mMode.getMenu().findItem(R.id.setAsRingtone).setVisible(true);
						}
						mMode.setTitle(Integer.toString(checkedItemCount)+" "+getActivity().getResources().getString(R.string.selected));
					}else{
						if(mMode!=null){
							// Finishing the mode runs onDestroyActionMode, which clears the
							// adapter's selection and resets mMode to null.
							mMode.finish();
						}
					}
				
				
				
				}	
			}
		});
	    
	    // Runs after the adapter is set, since the worker posts notifyDataSetChanged to it.
	    backgroundGetListView(context);
	    
	    
	    // A tap hands off to PlayerStatusSetter, which chooses between play, pause and a toast.
	    PlayLaout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				PlayerStatusSetter();
				
			}
		});
	    
	    PlayLaout.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
		
				try {
					// pService is null until PlayerService has connected, and a long press before
					// then does nothing.
					if(pService!=null){
						
						// Only the STOP command is sent here, and the play icon is left unchanged
						// by this handler.
						pService.send(Message.obtain(null, STOP));
						
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					
				}
				return true;
			}
		});
	    
	    seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are forwarded, so setProgress calls from UI_UPDATE do not echo
				// back to the service. Progress is treated as milliseconds here and in UI_UPDATE.
				if(fromUser){
					
					
					try {
						// arg1 carries the target position, and arg2 is 0.
						pService.send(Message.obtain(null,USER_PROGRESS,progress,0));
						// The counter is updated at once instead of waiting for the next
						// UI_UPDATE.
						TextCounterTimer.setText(getDurationFromMillis(progress));
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
					
				}
				
			}
		});
	    	
	}


	@Override
	public void onResume() {
		super.onResume();
		
		// Once connected, the RecorderService binding registers PlayerMessenger, so new-recording
		// messages reach IncomingHandler.
		doBindService();
		// Starts PlayerService if it is not running, and binds it unless a Messenger is already
		// held.
		CheckIfServiceIsRunning();
		
		
		
		// The icon follows PlayerService's static playing flag, because playback may have changed
		// while the fragment was away.
		RefreshPlayButton();
		
    	SharedPreferences preferencesShared =PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		 // Pushed to PlayerService on each resume, so a changed setting applies on return from the
		 // settings screen.
		 PlayerService.setFocusLost(preferencesShared.getBoolean(getActivity().getResources().getString(R.string.pref_pause_for_other_app_key), false));
		 
		 externalPlayer=preferencesShared.getBoolean(getActivity().getResources().getString(R.string.pref_external_player_key), false);
		 
		 // With the external player the built-in controls are hidden, and any playback in
		 // PlayerService is stopped so it does not run alongside the other app.
		 if(externalPlayer){
			 Player.setVisibility(View.GONE);
			 
				// The single | reads both static flags, with the same result as ||.
				if(PlayerService.getPaused() | PlayerService.getPlaying()){
					
					try {
						if(pService!=null){
						pService.send(Message.obtain(null, STOP));
						}
					} catch (RemoteException e) {
						
						e.printStackTrace();
					}
				
				}
			
		 }else{
			 Player.setVisibility(View.VISIBLE);
		 }
		
		 if(storageHelper.isAvailable()){
				
			   // The preferences are read again on each resume, so a flag written while the
			   // fragment was paused is seen here.
			   statusPref = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			   this.editor = statusPref.edit();
				
			  // The location changed elsewhere, so the new directory is rescanned and the flag
			  // cleared so the next resume does not rescan again.
			  boolean IsDirChanged = statusPref.getBoolean(PATH_CHANGE_PLAYER, false);
				if(IsDirChanged){
				
					backgroundGetListView(context);
					this.editor = statusPref.edit();
					
					// reset the path-changed flag
					editor.putBoolean(PATH_CHANGE_PLAYER, false);
					// commit writes synchronously, so the flag is already false when the next
					// resume reads it.
					editor.commit();
				}else{
					
					
					// Each flag drops to 0 to veto the count check: on first start
					// (onActivityCreated has already started a scan), while recording, or while a
					// recording is paused.
					int ready =1,notRecording=1,notPaused=1;
					
					if(firsStart){
						ready=0;
					}
					if(RecorderService.isRecording()){
						notRecording=0;
					}
					
					if(RecorderService.isPaused()){
						notPaused=0;
					}
						
					// The single & evaluates every operand. None of them has side effects, so the
					// result is the same as with &&.
					if(!dir.equals("") & ready==1 & notRecording==1 & notPaused==1 ){
										
							dir_file =  new File(dir);
							
							// Creating the directory keeps listFiles from failing on a missing
							// path.
							if(!dir_file.exists()){
								dir_file.mkdirs();
							}
							
							// listFiles returns null when the path is not a readable directory.
							// The NullPointerException that follows falls back to a full rescan.
							fileList = dir_file.listFiles();
							
									// ready is reused here and now means that no scan is running.
									if(!busy){
										ready=1;
									}else{
										ready=0;
									}
									try{
											// A rescan runs only when no scan is in progress and
											// the entry count differs from the one the last scan
											// left.
											if(currentFileSize!=fileList.length & ready==1){
												backgroundGetListView(context);
											}
										
									
									}catch(NullPointerException e){
										
										// A null fileList lands here, so an unreadable directory
										// triggers a full scan, which handles the null array as an
										// empty directory.
										backgroundGetListView(context);
										e.printStackTrace();
									}
										
					}
				}
		 }
		
		
		Log.e(LOG_TAG,"Message Received");
		
		// From here on, resumes may trigger count-based rescans.
		firsStart= false;
		

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both listeners are deregistered and both bindings released before PlayerService is
		// stopped.
		doUnbindService();
		doUnbindServicePlayerService();
	    // context is the activity saved in onActivityCreated. This stops the PlayerService that
	    // onActivityCreated or CheckIfServiceIsRunning started, after both bindings were released
	    // above.
	    getActivity().stopService(new Intent(context,PlayerService.class));
	}



	private Messenger rService = null;
	/**
	 * rService is null until RecorderService connects and again after a disconnect.
	 */
	ServiceConnection rConnection = new ServiceConnection(){
	        
	        public void onServiceConnected(ComponentName className,IBinder service){
	           
	            // Each connection wraps the new binder in a fresh Messenger.
	            rService = new Messenger(service);
	            
	            try{
	               // register as listener of the recorder service
	               Message msg = Message.obtain(null, -11);
	               // replyTo tells RecorderService where to send its messages. PlayerService is
	               // given the same Messenger, so one IncomingHandler serves both services.
	               msg.replyTo = PlayerMessenger;
	               rService.send(msg);
	            }catch(RemoteException e){
	               // In this case, the service has crashed before we could even do anything with it
	                e.printStackTrace();
	            }catch(NullPointerException e){
	            	e.printStackTrace();
	            }
	        }
	        
	        public void onServiceDisconnected(ComponentName className){
	            // Only the Messenger is dropped. rIsBound stays true, so onDestroy still unbinds.
	            rService= null;
	           Log.e(LOG_TAG, "Player is disconnected");
	        }        
	    };
	
	    /**
	     * rIsBound is set at the request, before the connection completes, so doUnbindService
	     * still unbinds a pending connection.
	     */
	    void doBindService(){
	        // Establish a connection with the service. We use an explicit
	        // class name because we want a specific service implementation that
	        // we know will be running in our own process (and thus won't be
	        // supporting component replacement by other applications).
			getActivity().bindService(new Intent(getActivity(), RecorderService.class),rConnection, Context.BIND_AUTO_CREATE);	    
	    	rIsBound=true;
	    }
	    

	    /**
	     * The listener is removed first so RecorderService stops sending to PlayerMessenger.
	     * Without a connected Messenger the unbind still happens.
	     */
	    void doUnbindService(){
	        if(rIsBound){
	            if(rService!=null){
					try {
						// remove this listener from the recorder service
						Message msg = Message.obtain(null, -12);
				        msg.replyTo=PlayerMessenger;
				        rService.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}catch (NullPointerException e){
						e.printStackTrace();
					}
		        }
	            getActivity().unbindService(rConnection);
				rIsBound = false;
				Log.e(LOG_TAG,"Player is unbind");
	        }
	    }
	    
	   	    
	    /**
	     * A started service outlives its bindings. If PlayerService is not running it is started
	     * and then bound. If it is running and already connected, nothing is done.
	     */
	    private void CheckIfServiceIsRunning() {
	        //If the service is running when the activity starts, we want to automatically bind to it.
	    	
	    	if(PlayerService.getServiceRunning()){
	    		// A running service with a null pService means this fragment is not connected yet,
	    		// so it binds.
	    		if(pService==null){
					doBindServicePlayerService();
				}
		    }else{
		    	Intent intentPlayerService;
				intentPlayerService = new Intent(getActivity(), PlayerService.class);
				getActivity().startService(intentPlayerService);
				doBindServicePlayerService();
		    }
	    }

	    
        private Messenger pService = null;
	 	
	    /**
	     * pService is null before the connection and after a disconnect.
	     */
	    ServiceConnection pConnection = new ServiceConnection(){
	        
	    	public void onServiceConnected(ComponentName className,IBinder service){
	            // This is called when the connection with the service has been
	            // established, giving us the object we can use to
	            // interact with the service. We communicate with the
	            // service through a Messenger.
	           
	    		pService = new Messenger(service);
	            
	            try{
	               // register as listener of the player service
	               Message msg = Message.obtain(null, -1);
	               msg.replyTo = PlayerMessenger;
	               // This registration is what lets replies and updates from PlayerService reach
	               // IncomingHandler.
	               pService.send(msg);
	               // We want to monitor the service for as long as we are
	                // connected to it.
	                
	            }catch(RemoteException e){
	               // In this case, the service has crashed before we could even do anything with it
		                e.printStackTrace();
		                
		       }catch(NullPointerException e){
		           	e.printStackTrace();
		       }
	        }
	        
	        public void onServiceDisconnected(ComponentName className){
	            
	        	// pIsBound stays true, so doUnbindServicePlayerService still releases the binding
	        	// in onDestroy.
	        	pService= null;
	        }        
	     };
	        
	        void doBindServicePlayerService(){
	            // Establish a connection with the service. We use an explicit
	            // class name because we want a specific service implementation that
	            // we know will be running in our own process (and thus won't be
	            // supporting component replacement by other applications).
	         getActivity().bindService(new Intent(getActivity(), PlayerService.class),pConnection, Context.BIND_AUTO_CREATE);	    
	            
	            pIsBound = true;
	        }
	        

	       /**
	        * Same order as doUnbindService, for PlayerService.
	        */
	       void doUnbindServicePlayerService(){
	            if(pIsBound){
	                if(pService != null){
						try {
							// remove this listener from the player service
							Message msg = Message.obtain(null, -2);
			                msg.replyTo = PlayerMessenger;
			                // Sent before unbindService, while the Messenger still reaches the
			                // service.
			                pService.send(msg);
						} catch (RemoteException e) {
						
							e.printStackTrace();
						}catch (NullPointerException e) {
							e.printStackTrace();
						}
		                
		            }
	                // Detach our existing connection.
	                getActivity().unbindService(pConnection);
	                pIsBound = false;
	            }
	        }
	        
		/**
		 * MediaPlayer.create returns null for a file it cannot open, and the NullPointerException
		 * that follows yields "00:00". The player is released once the duration is read.
		 */
		private String getFileDuration(File file){
			// setUp mediaPlayer
			String duration;
			
			Uri myUri = Uri.fromFile(file);	
			MediaPlayer mp = MediaPlayer.create(getActivity(), myUri);
			
			try {
				 // Read as a double for the hour test. Worked example: 4,000,000 ms formats as
				 // 06:40 because mm wraps at 60 minutes, and 4,000,000 / 3,600,000 = 1 gives
				 // 1:06:40.
				 double durationDouble =  mp.getDuration();
				 duration =myDateFormat.format((mp.getDuration()));	
				
				 	
				 // release runs only on the success path. When create returned null there is no
				 // player to release.
				 mp.release();
				 
				 if(durationDouble >= 3600000){
			            duration =String.valueOf((int)(durationDouble / 3600000))+":"+duration;	 
			        }
				 }catch(NullPointerException e){
					duration = "00:00";
					e.printStackTrace();
			}
			return duration;
		}
	
        /**
         * DateFormat.format(Object) takes a Number as epoch milliseconds. Worked: 3,725,000 ms
         * formats as "02:05", and 3,725,000 / 3,600,000 = 1 gives "1:02:05".
         */
        private String getDurationFromMillis(int millis){
        	
        	String duration;
			
			try {
				 duration =myDateFormat.format((millis));	
			
				 // Hours are not padded. Worked example: 36,005,000 ms formats as 00:05, and
				 // 36,005,000 / 3,600,000 = 10 gives 10:00:05.
				 if(millis >= 3600000){
			            duration =String.valueOf(millis / 3600000)+":"+duration;	 
			        }
				 }catch(NullPointerException e){
					duration = "00:00";
					e.printStackTrace();
			}
			return duration;
		
        }
		
		/**
		 * Below 1 MiB the size is whole kilobytes, truncated (1,023 bytes gives "0KB"). Above that
		 * it is megabytes to two places in the default locale (1,572,864 bytes gives "1.50MB").
		 */
		private String getFileSize(File file){
				
	            // File.length is 0 for a missing file, which gives 0KB.
	            double size =file.length();
	            String fileSize;
	            
	                // The boundary value of 1,048,576 bytes falls in the MB branch and prints
	                // 1.00MB.
	                if (size < 1024 * 1024) {
	                	fileSize =String.valueOf((int) (size / 1024))+ "KB";
	                }else {
	                	fileSize =String.format("%.2f", size / 1024 / 1024)+ "MB";
	                }
	            return fileSize;
	        }
		
		/**
		 * Full date and time by default. If the modification day matches today, or yesterday, the
		 * localized Today or Yesterday text is followed by ", HH:mm:ss", e.g. the Yesterday text
		 * plus ", 14:03:22".
		 */
		public String getFileCeation(File file,Context context) {
			
			// This default is kept when the file is from neither today nor yesterday. It shows
			// day/month/year, a comma, then the 24-hour time.
			String fileCeation = myDateFormat_DateTime.format(new Date(file.lastModified()));
			
						
		     Calendar calendarCurrent = Calendar.getInstance();
		     Calendar calendarIn = Calendar.getInstance();
		     
		     // Comparing YEAR and DAY_OF_YEAR matches calendar days in the default zone, not a
		     // 24-hour window. A file saved at 23:59 counts as yesterday at 00:01.
		     calendarCurrent.setTimeInMillis(System.currentTimeMillis());
		     calendarIn.setTimeInMillis(file.lastModified());
		     
		    if(calendarCurrent.get(Calendar.YEAR) == calendarIn.get(Calendar.YEAR) && calendarCurrent.get(Calendar.DAY_OF_YEAR)  == calendarIn.get(Calendar.DAY_OF_YEAR)){
		    	fileCeation=myDateFormat_Day.format(new Date(file.lastModified()));
				fileCeation=context.getResources().getString(R.string.Today)+fileCeation;
		    }else{
		    	// Calendar.add rolls back across month and year, so a file from 31 December counts
		    	// as Yesterday on 1 January.
		    	calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);
		    	if(calendarCurrent.get(Calendar.YEAR) == calendarIn.get(Calendar.YEAR) && calendarCurrent.get(Calendar.DAY_OF_YEAR)  == calendarIn.get(Calendar.DAY_OF_YEAR)){
		    		fileCeation=myDateFormat_Day.format(new Date(file.lastModified()));
					fileCeation=context.getResources().getString(R.string.Yesterday)+fileCeation;
				}
		    }
		    
		    return 	fileCeation;
		}
		
		/**
		 * Builds RecordingItems newest first with the same in-place selection sort as returnFIFS.
		 * Unlike the scan, it filters no extensions and sets no icon id, and it overwrites the
		 * array passed in.
		 */
		private List<RecordingItem> returnList(File[]file, Context context){
			
			// sorts the files from newest to oldest
			
			List<File> fileList =  new ArrayList<File>();
			
			if(file!=null){
				int sizeListFile = file.length;
				
				for (int g=0; g<file.length; g++){
					int index =0;
					File TempFile =file[0];
					for (int i=0; i<sizeListFile; i++){
						if(TempFile.lastModified()<file[i].lastModified()){
							TempFile=file[i];
							index=i;
						}	

					}
					fileList.add(TempFile);
					for(int k = index;k<(sizeListFile-1);k++){
						file[k]=file[k+1];
					}
					sizeListFile=sizeListFile-1;
				}
			}
			
			
			List<RecordingItem> TempFileInfo = new ArrayList<RecordingItem>();
			
			for(int j=0; j<fileList.size();j++){
										
				RecordingItem fileInfo = new RecordingItem();
			
				fileInfo.setFile(fileList.get(j));
				
				fileInfo.setName(fileList.get(j).getName());
				// Each entry opens a MediaPlayer to read its duration, so this step costs one open
				// per file.
				fileInfo.setTime(getFileDuration(fileList.get(j)));
				fileInfo.setDate(getFileCeation(fileList.get(j), context));
				fileInfo.setSize(getFileSize(fileList.get(j)));
										
	            TempFileInfo.add(fileInfo);	
			}
			
			return TempFileInfo;
		
		}
		
		/**
		 * Selection sort, newest lastModified first. Each pass takes the newest of the first
		 * sizeListFile entries, appends it, shifts the tail left over its slot and shrinks the
		 * range. The array passed in is overwritten and ends in no useful order. Ties keep the
		 * earlier entry because the comparison is strict. Worked: ages [5, 9, 7] pick 9 (array
		 * becomes [5, 7, 7], range 2), then 7, then 5. A null array yields an empty list, and the
		 * cost is quadratic in the file count.
		 */
		public List<File> returnFIFS(File[]file){
			
			// sorts the files from newest to oldest
			
			List<File> fileList =  new ArrayList<File>();
			
			if(file!=null){
				int sizeListFile = file.length;
				 
				// The outer loop runs file.length times while the inner range shrinks by one each
				// pass, so every pass takes exactly one file and none is taken twice.
				for (int g=0; g<file.length; g++){
					int index =0;
					File TempFile =file[0];
					for (int i=0; i<sizeListFile; i++){
						if(TempFile.lastModified()<file[i].lastModified()){
							TempFile=file[i];
							index=i;
						}	

					}
					fileList.add(TempFile);
					for(int k = index;k<(sizeListFile-1);k++){
						file[k]=file[k+1];
					}
					sizeListFile=sizeListFile-1;
				}
			}
			
			return fileList;
		
		}
		
		
		/**
		 * Maps a lowercase four-character extension to a drawable looked up by name. Unknown
		 * extensions or a detached fragment give 0.
		 */
		private int getImageId(String value){
			
			// getActivity returns null once the fragment is detached, which can happen while the
			// worker thread is still building entries.
			Activity activity = getActivity();
			int imageIntID =0;
			
			if(activity!=null){
				// value must be lowercase and include the dot. getIdentifier returns 0 when the
				// named drawable is missing, the same result as an unknown extension.
				if(value .equals(".wav")){
					imageIntID =activity.getResources().getIdentifier("wav_v4", "drawable",  getActivity().getPackageName());
				}else if(value .equals(".mp4")){
					imageIntID =activity.getResources().getIdentifier("mp4", "drawable",  getActivity().getPackageName());
				}else if(value .equals(".3gp")){
					imageIntID =activity.getResources().getIdentifier("three_gp", "drawable",  getActivity().getPackageName());
				}else if(value .equals(".mp3")){
					imageIntID =activity.getResources().getIdentifier("mp3", "drawable",  getActivity().getPackageName());
				}
				
			}
			return imageIntID;
		}
		
		/**
		 * Rescans the location directory. The count and the list are reset on the calling thread,
		 * then a new worker thread sorts the files, builds entries and finally clears busy and
		 * hides the progress bar. It must be called on the UI thread, because it changes the
		 * progress bar's visibility directly.
		 */
		public void backgroundGetListView(final Context context){
		   SharedPreferences preferencesShared =PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		   // The path is re-read on every scan, so a changed location takes effect on the next
		   // call.
		   dir = preferencesShared.getString(getActivity().getResources().getString(R.string.pref_location_key),"");
		
		   boolean externalStorageAvailable = storageHelper.isAvailable();
		   
		   // With no location set or no external storage nothing happens, and the current list and
		   // count stay as they are.
		   if(!dir.equals("") & externalStorageAvailable){
				
			   // Restarts at zero because the worker rebuilds the count entry by entry.
			   currentFileSize=0;
				dir_file =  new File(dir);
				
				if(!dir_file.exists()){
					// If mkdirs fails, listFiles returns null. returnFIFS then gives an empty
					// list, and the worker handles it as an empty directory.
					dir_file.mkdirs();
				}
				
				// Captured before the thread starts. The worker then sorts this same array in
				// place.
				fileList = dir_file.listFiles();
				
				done=false;
				
				progressLoading.setVisibility(View.VISIBLE);
				
				// Cleared on the UI thread before the worker starts filling it again.
				fileInfoList.clear();
				
				myListThread = new Thread(new Runnable() {
					public void run() {
														
																					
							// While busy is set, refreshList queues new recordings and onResume
							// skips its count check.
							busy =true;
							// tempTest is newest first, so index 0 is the most recent file in the
							// directory.
							List<File> tempTest=returnFIFS(fileList);
						
						// The finally block always sets done, so this body runs at most once per
						// scan.
						while (!done &  context!=null) {
					
										
							try {
								// On an empty directory get(0) throws IndexOutOfBoundsException,
								// which is caught, so the finally block still hides the progress
								// bar and clears busy.
								String temp=tempTest.get(0).getName();
								
								if(temp.length()>=4){
									
									// Only the last four characters are checked, lowercased, so
									// "REC.WAV" is accepted and names shorter than four characters
									// are never listed.
									temp = temp.substring(temp.length()-4).toLowerCase();
									// The single | evaluates all four equals calls, with the same
									// result as ||.
									boolean isAudioFile = temp .equals(".wav") |  temp .equals(".3gp") |temp .equals(".mp4") | temp .equals(".mp3");
									boolean notRecording = !RecorderService.isRecording();
								
									// The newest file is listed only when the recorder is neither
									// recording nor paused; the entries after index 0 are listed
									// regardless.
									if( !RecorderService.isPaused() & notRecording){
										
											if(isAudioFile){
												RecordingItem fileInfoOut = new RecordingItem();
												fileInfoOut.setFile(tempTest.get(0));
												fileInfoOut.setName(tempTest.get(0).getName());
												fileInfoOut.setTime(getFileDuration(tempTest.get(0)));
												fileInfoOut.setDate(getFileCeation(tempTest.get(0), context));
												fileInfoOut.setSize(getFileSize(tempTest.get(0)));
												// temp is the lowercased suffix, so the icon matches
												// whatever case the file name uses.
												fileInfoOut.setIconResId(getImageId(temp));
												
												// This add runs on the worker thread itself, while
												// every later entry is posted to the UI thread
												// instead.
												fileInfoList.add(fileInfoOut);
												
												// The newest entry is counted only when it is
												// listed. Worked example: a directory with notes.txt
												// as its newest file and two .wav files ends with a
												// count of 2 while listFiles gives 3.
												currentFileSize++;
											}			
										
									}								
								}else{
									// A name shorter than four characters is still counted, so
									// currentFileSize keeps following the directory's entries.
									if(temp!=null){
										currentFileSize++;
									}
								}									
									
								
							} catch (NullPointerException e) {
								e.printStackTrace(); 
							}
							 catch (IndexOutOfBoundsException e) {
								e.printStackTrace(); 
							}
							
							finally{
								// Entries after the first are counted whatever their extension.
								// This keeps currentFileSize comparable with listFiles().length in
								// onResume and refreshList.
								final int tempTestSize= tempTest.size();
								
								for(int g=1; g<tempTestSize;g++){
											
									String temp=tempTest.get(g).getName();
									
									if(temp.length()>=4){									
										temp = temp.substring(temp.length()-4).toLowerCase();
										
										if(temp .equals(".wav") |  temp .equals(".3gp") |temp .equals(".mp4") | temp .equals(".mp3")){
										
											final RecordingItem fileInfo = new RecordingItem();
											
											fileInfo.setFile(tempTest.get(g));
											fileInfo.setName(tempTest.get(g).getName());
											
											// Duration, date and size are all read here on the
											// worker thread, before the post, so only the list
											// change runs on the UI thread.
											fileInfo.setTime(getFileDuration(tempTest.get(g)));
											
											
											fileInfo.setDate(getFileCeation(tempTest.get(g),context));
											fileInfo.setSize(getFileSize(tempTest.get(g)));
											fileInfo.setIconResId(getImageId(temp));
										
											// RecordingItem is built off the UI thread, but the list
											// change and notifyDataSetChanged are posted to the UI
											// handler because the adapter is backed by
											// fileInfoList.
											mHandler_List.post(new Runnable() {
												public void run() {
												   
													fileInfoList.add(fileInfo);
											           
										            CustomAdapter.notifyDataSetChanged();
										          }
											 });
											
										}
									}
									currentFileSize++;
								}
								
								  // Recordings reported through refreshList while busy was set
								  // wait in fileInfoWaiting. They go to the head here, except one
								  // whose name equals the current head entry.
								  if(fileInfoWaiting.size()>0){
									  
									 // Each waiting entry is compared with the current head, which
									 // changes as entries are inserted. Worked example: head C
									 // with waiting [A, B] inserts A, then compares B with A and
									 // inserts it, ending B, A, C.
									 final int fileInfoWaitingSize =  fileInfoWaiting.size();
									  
									 for(int i=0; i< fileInfoWaitingSize;i++){
										 
										 	   if(!fileInfoList.get(0).getName().equals(fileInfoWaiting.get(i).getName())){
										 		
										 		  // These inserts run on the worker thread, and the
										 		  // notify that covers them is posted afterwards.
										 		  fileInfoList.add(0,fileInfoWaiting.get(i));
											      currentFileSize++;
											 
										 	   }
										
									    }
										
									  // Cleared after merging, so an entry queued later waits for
									  // the next scan.
									  fileInfoWaiting.clear();
									  
									  	mHandler_List.post(new Runnable() {
										  public void run() {
												
									        CustomAdapter.notifyDataSetChanged();
							            }
											
									  });
									  
								   }
									
							         // Posted after the entry posts, so the handler's queue order
							         // hides the bar only after the rows queued before it have
							         // been added.
							         mHandler_List.post(new Runnable() {
							          public void run() {
					          
							        	  progressLoading.setVisibility(View.GONE);
							        
							          }
							      });
										
								// Clearing busy lets refreshList insert directly again instead of
								// queueing.
								done = true;
								// done ends the while loop after this single pass.
								busy =false;
								
								
							}
						}
					}	
				});		
				
				myListThread.start();
		   }
	}
	
	

		/**
		 * Adds one recording reported by a service message at the top of the list. A name shorter
		 * than four characters throws StringIndexOutOfBoundsException, which is caught, and
		 * nothing is added.
		 */
		public void refreshList(String path, Context context){
			
			
			// Called from IncomingHandler, so it runs on that handler's thread, the same one that
			// runs the scan's posts.
			final File TempFile = new File(path);
			String temp;
			
		
			
			// This local StorageHelper hides the field of the same name inside this method.
			StorageHelper storageHelper = new StorageHelper();
			
			if(storageHelper.isAvailable()){
			
				
				try{
				
				 // The suffix keeps its original case, so getImageId only recognises lowercase
				 // extensions here.
				 temp= TempFile.getName().substring(TempFile.getName().length()-4);
				
			  // During a background scan the entry is queued and merged by the scan's finally
			  // block rather than added alongside it.
			  if(busy){
				 
					 if(TempFile!=null){
				    	
				    			 RecordingItem fileInfo = new RecordingItem();
								 fileInfo.setFile(TempFile);
								 fileInfo.setName(TempFile.getName());
								 fileInfo.setTime(getFileDuration(TempFile));
										
								 fileInfo.setDate(getFileCeation(TempFile,context));
								 fileInfo.setSize(getFileSize(TempFile));
								 fileInfo.setIconResId(getImageId(temp));
								 
								 // A queued entry is not counted here. The scan's finally block
								 // counts it when it merges the entry at the head.
								 fileInfoWaiting.add(fileInfo);
    			    	
				      }
				
			    }else{
		    	
				 if(TempFile!=null){
					
				
					try {
						
							RecordingItem fileInfo = new RecordingItem();
							
							 fileInfo.setFile(TempFile);
							 fileInfo.setName(TempFile.getName());
							 fileInfo.setTime(getFileDuration(TempFile));
									
							 fileInfo.setDate(getFileCeation(TempFile,context));
							 fileInfo.setSize(getFileSize(TempFile));
							 fileInfo.setIconResId(getImageId(temp));
							 
							 // Inserting at index 0 keeps the list newest first, and the notify
							 // runs at once because this is the handler's thread.
							 fileInfoList.add(0,fileInfo);
							 CustomAdapter.notifyDataSetChanged();
							
							 // Worked example: after a scan of 4 entries a new recording makes the
							 // count 5. If listFiles also gives 5 no rescan starts; if it gives 6,
							 // one does.
							 currentFileSize ++;
							 // A count that no longer matches the directory shows entries came or
							 // went besides this one, so the whole list is rebuilt.
							 fileList = dir_file.listFiles();
							 
							 if(currentFileSize!=fileList.length){
									backgroundGetListView(context);
								}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
		   	     }		
		      }
			  }catch(StringIndexOutOfBoundsException e){
				  e.printStackTrace();
			  }
	
			
	  }
	}
	
	///////////////////// Service Part ///////////////
	
	 class IncomingHandler extends Handler{
	    	
	    	/**
	    	 * Replies from both services arrive on this handler's looper, so view updates here
	    	 * need no posting.
	    	 */
	    	@Override
	    	public void handleMessage(Message msg) {
	    		
	    		switch(msg.what){
	    		
	    		
	    		case PLAYER_REFRESH_LIST_BACKUP:
	    			
	    			Log.e(LOG_TAG, "Message Received");
	    			
	    			 // Adds the reported path without checking that the file exists, unlike the
	    			 // case below.
	    			 String backupPath=msg.getData().getString("path");
	    			// refreshList applies its own storage check before adding the entry.
	    			refreshList(backupPath,context);
	    			
	    			break;
	    			
	    		// a new recording is available
	    		case -13:
	    			
	    			Log.e(LOG_TAG, "Message Received");
	    			
	    			StorageHelper storageHelper = new StorageHelper();
	    			
	  		    if(storageHelper.isAvailable()){
	    			
	    			 String path=msg.getData().getString("path");
	    			 File TempFile = new File(path);
	    			
	    			 // Only an existing file is listed here, so a path whose file is already gone
	    			 // is dropped without a message.
	    			 if(TempFile.exists()){
	    				refreshList(path,context);
	    			 }
	    			 
	  		   }
	    			break;
	    			
	    		case REFRESH:
	    			
	    			// The icon reflects PlayerService's static flag when the message is handled,
	    			// not any value carried in the message.
	    			if(PlayerService.getPlaying()){
	    				PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_notification));
					}else{
						PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
					}
	    				
	    				// arg1 == 1 also rewinds the seek bar and counter to zero.
	    				if(msg.arg1==1){
	    					seekBar.setProgress(0);
	    					// new Date(0) printed with the UTC duration format gives 00:00.
	    					TextCounterTimer.setText(myDateFormat.format(new Date(0)));
	    				}
	    			
	    			break;
	    		
	    		case UI_UPDATE: 
	    			
	    			// Position 0 is ignored here; rewinding goes through REFRESH with arg1 == 1.
	    			if(msg.arg1>0){
	    				// The seek bar and the counter take the same millisecond value, matching
	    				// how user drags are sent back.
	    				seekBar.setProgress(msg.arg1);
	    				TextCounterTimer.setText(getDurationFromMillis(msg.arg1));
	    				}
	    			
	    			break;
	    		
	    		case UI_UPDATE_STOP:
	    			
	    			PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
	    			
	    			 // Unlike UI_UPDATE, a zero position is applied here, so a stop at the start
	    			 // rewinds the bar.
	    			 seekBar.setProgress(msg.arg1);
	    			 TextCounterTimer.setText(getDurationFromMillis(msg.arg1));
	    			
	    			break;
	    			
	    			// arg1 == 1 fills the player and sends PLAY. Any other value is reported as
	    			// file not found, and the clicked entry is dropped from the list.
	    			case SERVICE_READY:
	    				
	    				if(msg.arg1==1){
	    					
	    					// setPlayer takes the seek-bar maximum from this reply and the name
	    					// and length from the clicked entry.
	    					setPlayer(msg.getData());
	    					
	    					try {	    						
	    						// PLAY follows immediately, so a successful click starts playback
	    						// without a second tap.
	    						pService.send(Message.obtain(null, PLAY));
	    						PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_notification));
								
							} catch (RemoteException e) {
								
								e.printStackTrace();
								Log.e(LOG_TAG, "Couldn't send play msg");
							}
	    					
	    				}else{
	    					
	    					Toast.makeText(context, "File not found", Toast.LENGTH_LONG).show();
	    					ResetPlayer();
	    					
	    					// Removal goes by the clicked item's reference rather than its
	    					// position, so list changes since the click do not shift which row is
	    					// removed.
	    					CustomAdapter.remove(onclickSetFileInfo);
	    					onclickSetFileInfo=null;
	    						    					
	    				}
	    				
	    				break;
	    		     default:
	    		    	 super.handleMessage(msg);
	    		    	 break;
	    	    }    	
	    	}
	    }
	
	
	/**
	 * Records the item so the SERVICE_READY reply can fill the player, and replyTo routes that
	 * reply to PlayerMessenger. pService must already be connected.
	 */
	public void onItemClickSetService(RecordingItem fileInfo){
		
		// Overwritten by every click, so a SERVICE_READY reply always applies to the latest
		// request.
		onclickSetFileInfo=fileInfo;
		
		Bundle bundle= new Bundle(); 
		
		// The service receives only the path. The name and length shown later come from fileInfo.
		bundle.putString(RESET_PLAY_STRING_PATH, fileInfo.getFile().getAbsolutePath());
		
		Message msg = Message.obtain(null, RESET_PLAY);
		msg.replyTo = PlayerMessenger;
		msg.setData(bundle);
		
		try {
			
			pService.send(msg);
			
		} catch (RemoteException e) {
			
			e.printStackTrace();
			
			Log.e(LOG_TAG, "Couldn't send Item to service");
		}
	
	}
	
	/**
	 * Any MediaStore row for this path is deleted first, so the insert leaves one row per file,
	 * and the new row's URI becomes the default ringtone. Throwable is caught so a refused
	 * settings write does not end the app.
	 */
	public void SetAsRingtone(File file){
		
		 
		    ContentValues values = new ContentValues();
		    // DATA, TITLE and SIZE describe the file, and the IS_ flags below mark the row as a
		    // ringtone only.
		    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, file.getName());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		    values.put(MediaStore.Audio.AudioColumns.ARTIST, "TR");
		    values.put(MediaStore.MediaColumns.SIZE, file.length());
		    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
		    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
		    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		    
		    // getContentUriForPath chooses the internal or external audio table from the path, and
		    // the delete and insert both use that table.
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		    getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
		    Uri newUri = getActivity().getContentResolver().insert(uri, values);
		  
		    try{
		    	RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
		    }catch(Throwable t){
		    	t.printStackTrace();	
		    }
		    
	}
	
/**
 * Same steps as SetAsRingtone, flagged and set as the notification sound.
 */
public void SetAsNotification(File file){
		
		 
		    ContentValues values = new ContentValues();
		    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		    values.put(MediaStore.MediaColumns.TITLE, file.getName());
		    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		    values.put(MediaStore.Audio.AudioColumns.ARTIST, "TR");
		    values.put(MediaStore.MediaColumns.SIZE, file.length());
		    // Only IS_NOTIFICATION is true, and the rest of the row matches SetAsRingtone.
		    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
		    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
		    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
		    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		    
		    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		    getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
		    Uri newUri = getActivity().getContentResolver().insert(uri, values);
		  
		    try{
		    	RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
		    }catch(Throwable t){
		    	t.printStackTrace();	
		    }
		    
	}
	
/**
 * Same steps again for the alarm sound.
 */
public void SetAsAlarm(File file){
	
	 
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
    values.put(MediaStore.MediaColumns.TITLE, file.getName());
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
    values.put(MediaStore.Audio.AudioColumns.ARTIST, "TR");
    values.put(MediaStore.MediaColumns.SIZE, file.length());
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
    // Only IS_ALARM is true, and the rest of the row matches SetAsRingtone.
    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
    getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
    Uri newUri = getActivity().getContentResolver().insert(uri, values);
  
    try{
    	RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
    }catch(Throwable t){
    	t.printStackTrace();	
    }
    
    
}
	
	/**
	 * The seek bar max comes from the SEEKERMAX value. Without a clicked item nothing changes and
	 * isPlayerSet keeps its value.
	 */
	public void setPlayer(Bundle bundle){
		
		if(onclickSetFileInfo!=null){
				
		
				// The length shown comes from the list entry, read when the entry was built, not
				// from the service's reply.
				TextFinalTimer.setText(onclickSetFileInfo.getTime());
				
				TextPlayingSong.setText(onclickSetFileInfo.getName());
				
				seekBar.setProgress(0);
				
				// getInt returns 0 for a missing key, which leaves the bar with no range.
				seekBar.setMax(bundle.getInt(SEEKERMAX));
				
				isPlayerSet=true;
			
		}
			
	}
	
	//setImage to Play
	public void onStopPlaying(){
		// Only the icon changes here, and the seek bar and timers keep their values.
		PlayImage.setImageResource(R.drawable.play);
	}
	
	/**
	 * Also clears isPlayerSet, so the play button shows a toast until another file is chosen.
	 */
	public void ResetPlayer(){
		
			// A maximum of 0 with progress 0 leaves the seek bar empty until setPlayer sets a new
			// range.
			seekBar.setProgress(0);
	    	seekBar.setMax(0);
	    	
	    	TextFinalTimer.setText("00:00");
	    	TextPlayingSong.setText("");
	    	TextCounterTimer.setText("00:00");
	    	
	    	PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
	    	
	    	isPlayerSet = false;
	}
	
	
	/**
	 * Playing pauses and paused resumes. With no file set a toast is shown. Set but neither
	 * playing nor paused sends PLAY.
	 */
	public void PlayerStatusSetter(){
		
		// The first branch needs both a set player and a playing or paused service. The else-if
		// branch is reached whenever isPlayerSet is false, whatever the service state.
		if(
					 (PlayerService.getPlaying() | PlayerService.getPaused()) & isPlayerSet					
						 ){
			
			if(PlayerService.getPlaying()){
				
				try {
					pService.send(Message.obtain(null, PAUSE));
					
					// The icon changes only after send returns, so a RemoteException leaves it as
					// it was.
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
				} catch (RemoteException e) {
					
					e.printStackTrace();
					Log.e(LOG_TAG, "Couldn't send play msg");
				}
	
			}else{
	    	
		    	try {
					pService.send(Message.obtain(null, PLAY));
					
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_notification));
				} catch (RemoteException e) {
					
					e.printStackTrace();
					Log.e(LOG_TAG, "Couldn't send play msg");
				}
	    	
		    }
			
		}else if(!isPlayerSet){
			
			Toast.makeText(context, getActivity().getResources().getString(R.string.palyerNotSet), Toast.LENGTH_LONG).show();
			
		}else{
			
			 try {
					// This branch covers a set player that is neither playing nor paused, and it
					// starts playback again.
					pService.send(Message.obtain(null, PLAY));
					
					PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_notification));
				} catch (RemoteException e) {
					
					e.printStackTrace();
					Log.e(LOG_TAG, "Couldn't send play msg");
				}
			
		}	
	}
	
	private void RefreshPlayButton(){
		
			// The same icon rule as REFRESH, applied on resume without any message.
			if(PlayerService.getPlaying()){
				PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_notification));
			}else{
				PlayImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
			}	
	}
	
	
	// Plays the newest record after a short delay
	public void playLastRecord(){
		
		// The Handler binds to the calling thread, which therefore needs a Looper. After 200 ms
		// item 0 is played, which is the newest recording because the list is newest first and new
		// recordings go to the top.
		new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
            	
            	Log.d(PlayerFragment.class.getSimpleName(), "playLastRecord() executed");
            	
            	Log.d(PlayerFragment.class.getSimpleName(), "playLastRecord() listView childCount = "+CustomAdapter.getCount());
        		
            	// An empty list does nothing, so no play request is sent.
            	if(CustomAdapter.getCount() > 0){
            		
            		if(!externalPlayer){
						
						// Item 0 is read when the delay ends, not when the method was called, so a
						// recording added in between is the one played.
						onItemClickSetService(CustomAdapter.getItem(0));
						
						
					}else{
						
						
						Intent intent = new Intent();
			            intent.setAction(android.content.Intent.ACTION_VIEW);
			           	File file = CustomAdapter.getItem(0).getFile();
			            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),"audio/*");
			            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			           	
			           	try {
							// Unlike a row tap, a missing player app is caught here and nothing
							// happens.
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app can play the file
						}
					
					}
            		Log.d(PlayerFragment.class.getSimpleName(), "playLastRecord() performItemClick executed");
            	}
            }
        },
        200);
	}
	
	
    /**
     * Drives the contextual menu over the adapter's selection. Each action reads the selection
     * through getSelectedIds when it is clicked, and onDestroyActionMode clears the selection when
     * the mode ends.
     */
    private final class ModeCallback implements ActionMode.Callback {
        

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// Inflated once per mode. Later visibility changes go through mMode.getMenu() from the
			// click handlers.
			getActivity()
					.getMenuInflater().inflate(
							R.menu.on_selected_item_menu, menu);
			return true;
        }

		/**
		 * Returning false tells the framework the menu was not changed.
		 */
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
        }

		public void onDestroyActionMode(ActionMode mode) {
        	
        	CustomAdapter.getSelectedIds();
        	// Because the selection is cleared here, any dialog an action opens must already hold
        	// what it needs. delete and rename capture it in final locals before finishing the
        	// mode.
        	CustomAdapter.removeSelection();
        	
		      // Only the mode being tracked clears mMode, so a newer mode is not forgotten.
		      if(mode==mMode){
		    	 // This reset lets the next long press start a fresh mode.
		    	 mMode=null;
		      }		
        }

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            
			{
				float scale = getResources().getDisplayMetrics().density;
				// 10 dp in pixels, rounded: density 1.5 gives 15.5, cast to 15.
				int dpAsPixels = (int) (10 * scale + 0.5f);
				// These margins are shared by the views built into the delete and rename dialogs.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.bottomMargin = dpAsPixels;
				params.topMargin = dpAsPixels;
				final SparseBooleanArray selected = CustomAdapter.getSelectedIds();
				final int selectedSize = selected.size();
				switch (item.getItemId()) {

					case R.id.share: {
						// More than one entry sends all selected files in one ACTION_SEND_MULTIPLE
						// intent, and a single entry uses a plain ACTION_SEND.
						if (selectedSize > 1) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_SEND_MULTIPLE);
							intent.setType("audio/*");
							ArrayList<Uri> files = new ArrayList<Uri>();
							// Entries whose value is false are skipped.
							for (int g = selectedSize - 1; g >= 0; g--) {
								if (selected.valueAt(g)) {
									RecordingItem selectedItem = CustomAdapter.getItem(selected.keyAt(g));
									Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedItem
											.getFile().getAbsolutePath()));
									files.add(uri);
								}
							}
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
									files);
							startActivity(intent);
						} else if (selected.valueAt(0)) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_SEND);
							intent.setType("audio/*");
							RecordingItem selectedItem = CustomAdapter.getItem(selected.keyAt(0));
							Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedItem
									.getFile().getAbsolutePath()));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intent);
						}
						return true;
					}

					case R.id.delete: {
						final List<String> tempList = new ArrayList<String>();
						TextView tempTextView = new TextView(context);
						ListView tempListView = new ListView(context);

						tempTextView.setText(context.getResources().getString(
								R.string.removeTextView));
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							tempTextView.setTextColor(Color.WHITE);
						}
						tempTextView.setLayoutParams(params);
						tempTextView.setGravity(Gravity.CENTER);

						LinearLayout linearLayout = new LinearLayout(context);
						linearLayout.setOrientation(LinearLayout.VERTICAL);
						linearLayout.setGravity(Gravity.CENTER);

						// Names for the confirmation list are gathered in descending position
						// order, the same order the deletion uses.
						for (int g = selectedSize - 1; g >= 0; g--) {
							if (selected.valueAt(g)) {
								tempList.add(CustomAdapter.getItem(selected.keyAt(g))
										.getName());
							}
						}

						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
								context, android.R.layout.simple_list_item_1,
								tempList);
						tempListView.setAdapter(arrayAdapter);
						tempListView.setLayoutParams(params);
						tempListView.setBackgroundColor(Color.WHITE);
						tempListView.setCacheColorHint(Color.WHITE);

						linearLayout.addView(tempTextView);
						linearLayout.addView(tempListView);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);

						builder.setIcon(R.drawable.alert_ico);
						// The title is the remove text followed by the count in brackets, for
						// example (3) for three files.
						builder.setTitle(context.getResources().getString(
								R.string.dialogRemoveTitle)
								+ "(" + tempList.size() + ")");
						builder.setView(linearLayout);

						final int selectedSizeFinal = selectedSize;

						builder.setPositiveButton(
								context.getResources().getString(
										R.string.dialogRemoveOKButton),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// SparseBooleanArray keys are ascending, so walking
										// backward removes higher positions first. Lower positions
										// then still index the items they did when the dialog
										// opened.
										for (int i = selectedSizeFinal - 1; i >= 0; i--) {
											if (selected.valueAt(i)) {
												RecordingItem selectedItemTemp = CustomAdapter
														.getItem(selected.keyAt(i));
												File tempFile = selectedItemTemp
														.getFile();

												if (tempFile.exists()) {
													// The row is removed from the adapter whether or not
													// the file delete succeeds.
													tempFile.delete();
												}

												// Scanning the deleted path lets the media store
												// drop its entry.
												MediaConnectorClient client = new MediaConnectorClient(
														selectedItemTemp.getFile()
																.getAbsolutePath());
												MediaScannerConnection scanner = new MediaScannerConnection(
														context, client);
												client.setScanner(scanner);
												scanner.connect();
												CustomAdapter
														.remove(selectedItemTemp);
											}
										}
										// dir_file is the directory of the last scan, which the
										// deleted files lived in.
										fileList = dir_file.listFiles();
										// Resetting the count to the directory's entries keeps
										// onResume from rescanning because of this deletion.
										currentFileSize = fileList.length;
										Toast.makeText(
												context,
												context.getResources()
														.getString(
																R.string.dialogToastMessageOnRemove),
												Toast.LENGTH_SHORT).show();
									}
								});
						builder.setNegativeButton(context.getResources()
								.getString(R.string.dialogRemoveCancelButton),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog builderFinal = builder.create();
						builderFinal.show();
						// The mode ends as soon as the dialog shows, and the buttons run later
						// with the selection captured above.
						mode.finish();
					}
					return true;

					case R.id.selectAll: {
						// The row count is fixed before the loop, and toggling only changes
						// selection, not the number of rows.
						final int tempAdapterSize = CustomAdapter.getCount();

						int selectedSizeFinal = selected.size();

						// toggleSelection would deselect a selected row, so only unselected rows
						// are toggled, and items are compared by identity.
						for (int i = 0; i < tempAdapterSize; i++) {
							// Each row is checked against every selected entry, so the cost is
							// rows times selected entries.
							boolean alreadySelected = false;
							for (int g = 0; g < selectedSizeFinal; g++) {
								if (selected.valueAt(g)) {
									if (CustomAdapter.getItem(selected.keyAt(g)) == CustomAdapter
											.getItem(i)) {
										alreadySelected = true;
										break;
									}
								}
							}
							if (!alreadySelected) {
								CustomAdapter.toggleSelection(i);
								selectedSizeFinal++;
							}
						}

						// After the loop every row is selected, so select all is hidden below.
						// With more than one row, rename and set-as are hidden too.
						int checkedItemCount = CustomAdapter.getSelectedCount();

						if (tempAdapterSize == checkedItemCount) {
							mMode.getMenu().findItem(R.id.selectAll)
									.setVisible(false);

						} else {
							mMode.getMenu().findItem(R.id.selectAll)
									.setVisible(true);

						}
						if (checkedItemCount > 1) {
							mMode.getMenu().findItem(R.id.rename)
									.setVisible(false);
							mMode.getMenu().findItem(R.id.setAsRingtone)
									.setVisible(false);
						} else {
							mMode.getMenu().findItem(R.id.rename)
									.setVisible(true);
							mMode.getMenu().findItem(R.id.setAsRingtone)
									.setVisible(true);
						}
						mMode.setTitle(Integer.toString(checkedItemCount) + " "
								+ getActivity().getResources().getString(
										R.string.selected));

					}
					return true;

					case R.id.setAsRingtone: {

						// Only one row can be selected here, and keyAt(0) is its position.
						RecordingItem selectedItem = CustomAdapter.getItem(selected
								.keyAt(0));

						final String[] strings = getActivity().getResources()
								.getStringArray(R.array.setAsList);

						final ListView myListName = new ListView(getActivity());
						myListName.setAdapter(new ArrayAdapter(getActivity(),
								android.R.layout.simple_list_item_1, strings));

						AlertDialog.Builder setAsDialogBuilder = new AlertDialog.Builder(
								getActivity());
						setAsDialogBuilder.setTitle(getActivity()
								.getResources().getString(R.string.setAs));
						setAsDialogBuilder.setView(myListName);

						// The dialog stays open until a choice cancels it. The action mode is
						// already finished by then, so only the captured item is used.
						final Dialog setAsDialog = setAsDialogBuilder.create();
						setAsDialog.show();

						final RecordingItem finalSelectedItem1 = selectedItem;

						myListName
								.setOnItemClickListener(new OnItemClickListener() {

									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										File notificationFileRingtone;
										File notificationFile;
										File alarmFile;

										// Positions 0, 1 and 2 must stay in the order of
										// R.array.setAsList: ringtone, notification, alarm.
										switch (position) {

										case 0:
											notificationFileRingtone = new File(
													finalSelectedItem1
															.getFile()
															.getAbsolutePath());
											// A missing file gets no toast and no change, but the
											// dialog still closes.
											if (notificationFileRingtone
													.exists()) {
												SetAsRingtone(notificationFileRingtone);
												Toast.makeText(
														context,
														"'"
																+ notificationFileRingtone
																		.getName()
																+ "' "
																+ getActivity()
																		.getResources()
																		.getString(
																				R.string.ringtoneSet),
														Toast.LENGTH_SHORT)
														.show();
											}
											setAsDialog.cancel();
											break;

										case 1:
											notificationFile = new File(
													finalSelectedItem1
															.getFile()
															.getAbsolutePath());
											if (notificationFile.exists()) {
												SetAsNotification(notificationFile);
												Toast.makeText(
														context,
														"'"
																+ notificationFile
																		.getName()
																+ "' "
																+ getActivity()
																		.getResources()
																		.getString(
																				R.string.notiicationSet),
														Toast.LENGTH_SHORT)
														.show();
											}
											setAsDialog.cancel();
											break;

										case 2:
											alarmFile = new File(
													finalSelectedItem1.getFile()
															.getAbsolutePath());
											if (alarmFile.exists()) {
												SetAsAlarm(alarmFile);
												Toast.makeText(
														context,
														"'"
																+ alarmFile
																		.getName()
																+ "' "
																+ getActivity()
																		.getResources()
																		.getString(
																				R.string.alarmSet),
														Toast.LENGTH_SHORT)
														.show();
											}
											setAsDialog.cancel();
											break;
										}
									}
								});
						mode.finish();
					}
					return true;

					case R.id.rename: {

						RecordingItem selectedItem = CustomAdapter
								.getItem(selected.keyAt(0));
						final File TempFile = selectedItem.getFile();
						// The last four characters are the extension and are kept, and the user
						// types only the base name, e.g. "rec.wav" with "meeting" becomes
						// "meeting.wav".
						final String suffix = TempFile.getName().substring(
								TempFile.getName().length() - 4);
						// The field starts empty, with the current name shown only as a hint.
						final EditText tempEdiText = new EditText(context);
						tempEdiText.setLayoutParams(params);

						final RecordingItem finalSelectedItem = selectedItem;

						if (TempFile.exists()) {

							tempEdiText.setHint(TempFile.getName());
							tempEdiText.setSingleLine(true);

							AlertDialog.Builder builderRename = new AlertDialog.Builder(
									context);

							builderRename.setTitle(getActivity().getResources()
									.getString(R.string.dialogRenameTitle));
							builderRename.setView(tempEdiText);

							builderRename.setPositiveButton(
									getActivity().getResources().getString(
											R.string.dialogRenameOKButton),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											String tempText = String
													.valueOf(tempEdiText
															.getText());
											// an unchanged or empty name is ignored
											if (tempText != null) {
												// The comparison ignores case, so typing the same
												// base name in another case counts as unchanged. For
												// example, REC for rec.wav changes nothing.
												if (tempText.concat(suffix).equalsIgnoreCase(
																TempFile.getName())
														| tempText.equals("")) {
													tempText = null;
												}
											}

											if (tempText != null) {
												// Removing the file name from the absolute path
												// leaves the parent directory with its separator, to
												// which the new name is appended.
												String newPath = TempFile
														.getAbsolutePath().replace(
																TempFile.getName(),
																"")
														+ tempText + suffix;

												// The new file keeps the old directory and the
												// original four-character suffix.
												File newFile = new File(newPath);
												// An existing target is never overwritten; the user
												// is told and nothing changes.
												if (newFile.exists()) {
													Toast.makeText(
															context,
															getActivity()
																	.getResources()
																	.getString(
																			R.string.dialogToastRenameExist),
															Toast.LENGTH_LONG)
															.show();
												} else {
													TempFile.renameTo(newFile);
													// The media scanner is given the old path, and only
													// when RecorderService reports MTP ready.
													if (RecorderService
															.isMediaScanEnabled()) {

														MediaConnectorClient client = new MediaConnectorClient(
																TempFile.getAbsolutePath());
														MediaScannerConnection scanner = new MediaScannerConnection(
																getActivity(),
																client);
														client.setScanner(scanner);
														scanner.connect();

													}
													// The list entry is updated in place to the new name
													// and file.
													finalSelectedItem
															.setName(tempText
																	+ suffix);
													// Both the name and the file are updated, so later
													// plays, shares and deletes use the renamed path.
													finalSelectedItem
															.setFile(newFile);
												}
											}
										}
									});
							builderRename.setNegativeButton(
									getActivity().getResources().getString(
											R.string.dialogRenameCancelButton),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							AlertDialog builderRenameFinal = builderRename
									.create();
							builderRenameFinal.show();

						} else {
							Toast.makeText(
									context,
									getActivity().getResources().getString(
											R.string.fileNotFound),
									Toast.LENGTH_LONG).show();
							// A file already gone is removed from the list instead of opening the
							// dialog.
							CustomAdapter.remove(selectedItem);
						}
						mode.finish();
					}
					return true;

					default:
						// Unknown items return false, leaving them to the framework.
						return false;
				}
			}
		}
    }

 

    
}
