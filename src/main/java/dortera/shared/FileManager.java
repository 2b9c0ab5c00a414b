/*
 * Runs a folder picker over external storage that lets the user browse directories, create and
 * delete entries, and choose a folder as the recordings location. onCreate first collects audio
 * and video files from the currently saved location, then lists the storage root and wires the
 * list and button handlers. Every listing is built the same way: list with fileFilter, sort by
 * name, stable-sort directories first, wrap each entry in a FileItem, and refresh FileAdapter over
 * the shared items list. Navigation state is kept in currentPath, depth, pathHistory and the
 * pathLabel text, which item clicks push and onBackPressed pops in step.
 */
package dortera.shared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tenjin.android.TenjinSDK;

import hr.dortera.android.free.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManager extends Activity{
    /**
     * Name of the private preferences file that stores the path-change flags; onCreate assigns the
     * same value again.
     */
    private static String prefsName = "hr.dortera.android.free;";
    /**
     * Recordings found in the previously saved location. It stays null when no location is saved,
     * and that hides the move option in the select dialog.
     */
    private List<File> oldRecordings;
    private ListView fileListView;
	private FileAdapter fileAdapter; 
	private List<FileItem> items = new ArrayList<FileItem>();
	private ImageButton selectButton, createButton;
	/**
	 * Breadcrumb text that starts as "/sdCard/" and gains "name/" per level entered; onBackPressed
	 * trims it back one segment.
	 */
	TextView pathLabel;
	private File rootDir;	
	/**
	 * Number of levels below the storage root. It matches the size of pathHistory, and each entry
	 * pathHistory[i] is the directory shown at depth i.
	 */
	int depth = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private String currentPath,locationPath;
	private List<File> pathHistory = new ArrayList<File>();
	/**
	 * Keeps entries that are regular files or directories and are not hidden. The single | and &
	 * operators evaluate all three checks.
	 */
	private final FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept( File file ) {
                boolean fileFound = file.isFile() | file.isDirectory();
                boolean not_hidden = !file.isHidden();
                return	not_hidden & fileFound ;
            }
        };

	/**
	 * Deletes depth-first because File.delete fails on a non-empty directory. Only the top-level
	 * delete sets the result, and the outcomes for children are ignored. If list() returns null,
	 * the NullPointerException is caught and false is returned.
	 */
	private static boolean deleteRecursive(File file) {
		boolean result = false;
		try{
			if (file.isDirectory()){
				String[] children = file.list();
				for (int i = 0; i < children.length; i++){
					deleteRecursive(new File(file, children[i]));
				}
			}
			result = file.delete();
		} catch(NullPointerException e){
			e.printStackTrace();
		}
        return result;
	} 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		prefsName = "hr.dortera.android.free;";
		StorageHelper sdStorage = new StorageHelper();
		boolean sdIsMounted = sdStorage.isAvailable();	
		if(sdIsMounted){
			// Reads the saved recordings folder; an unset preference yields the default, and then
			// the scan below is skipped.
			locationPath = PreferenceManager.getDefaultSharedPreferences(this).getString(getResources().getString(R.string.pref_location_key), "");

			if(!locationPath.equals("")){
				oldRecordings = new ArrayList<File>();
				File locationDir = new File(locationPath);
				
				// Creates the saved folder if it has vanished, so the listing below has a
				// directory to read.
				if(!locationDir.exists()){
					locationDir.mkdirs();
				}
				
				File[] files = new File(locationPath).listFiles();
				if(!(files == null)){
					for (int i = 0; i < files.length; i++)
						{
							String fileName = files[i].getName();
							
							// Guards substring against a negative start; for "a.mp3" (length 5)
							// the suffix taken is ".mp3". Matching ignores case, so ".MP3" also
							// counts.
							if(fileName.length() >= 4)
							{
								String nameEnd= fileName.substring(fileName.length()-4).toLowerCase();
						   		boolean isMP3 = nameEnd.equals(".mp3");
						   		boolean isVideo = nameEnd.equals(".mp4");
						   		boolean isFile = nameEnd.equals(".3gp") | nameEnd.equals(".wav");
						   		
						   		if(isFile | isVideo | isMP3)
						   		{
						   			oldRecordings.add(files[i]);
						   		}
							}
						}
				}
			}
			
		    
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		    fileListView    = (ListView)findViewById(R.id.listView);
			
			pathLabel = (TextView)findViewById(R.id.textViewPath);
			
			selectButton = (ImageButton)findViewById(R.id.imageButtonSelect);
			createButton = (ImageButton)findViewById(R.id.imageButtonCreate);
			
			// Browsing always starts at the external storage root, whatever the saved location is;
			// the label shows "/sdCard/" rather than the real path.
			rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			currentPath = rootDir.getAbsolutePath();
			pathLabel.setText("/sdCard/");
			// At the root the select button is disabled, so the root itself cannot be chosen as
			// the location.
			selectButton.setEnabled(false);
			selectButton.setImageDrawable(getResources().getDrawable(R.drawable.set_ico_desable));

			File[] files = rootDir.listFiles(fileFilter);
		    if( !( files == null ) )   //Some system folders are null
		    {
		    	List<File> fileList = new ArrayList<File>();
		    	
		    	try{
			    	// Collections.sort is stable, so sorting by name and then by type gives
			    	// directories first. Each group stays alphabetical, e.g. [b.mp3, Music, a.wav,
			    	// Alarms] becomes [Alarms, Music, a.wav, b.mp3].
			    	fileList.addAll(Arrays.asList(files));
			        Collections.sort( fileList, new NameComparator() );
			        Collections.sort(fileList, new TypeComparator());
			        
				    for(int i=0;i<fileList.size();i++){
						FileItem singleFile = new FileItem(fileList.get(i),formatFileSize(fileList.get(i)));
						items.add(singleFile);
				    }
				    
			    }catch(IllegalArgumentException illegarArg){
			    	illegarArg.printStackTrace();
			    }
		    }

		    fileAdapter = new FileAdapter(FileManager.this, R.layout.file_manager_row, items);
		    fileListView.setAdapter(fileAdapter);
		    // Only taps on directories do anything; taps on files are ignored. Entering a
		    // directory pushes the old path at index depth and then increments depth, keeping
		    // pathHistory and depth aligned.
		    fileListView.setOnItemClickListener( new OnItemClickListener() {
		    	@SuppressWarnings("unchecked")
				@Override
		    	public void onItemClick(AdapterView<?> list,View v,int selectedIndex, long id) {
		    		FileItem key = fileAdapter.getItem(selectedIndex);
		    		if( key.getFile().isDirectory() ) {
		    			// Once below the root, any shown directory may be chosen, so select is
		    			// enabled.
		    			selectButton.setEnabled(true);
				    	selectButton.setImageDrawable(getResources().getDrawable(R.drawable.set_selectable));	    			
		    			pathHistory.add(depth,new File(currentPath));
		    			currentPath = key.getFile().getAbsolutePath();
		    			File[] files = key.getFile().listFiles(fileFilter);
						// The old rows are cleared even when listFiles returns null, which leaves
						// an empty list for unreadable directories.
						items.clear();
		    			
		    			if(files != null)
		    			{
		    				List<File> fileList = new ArrayList<File>();
		    				fileList.addAll(Arrays.asList(files));
							Collections.sort( fileList, new NameComparator() );
							Collections.sort(fileList, new TypeComparator());
							
						    for(int i=0;i<fileList.size();i++){
								FileItem singleFile = new FileItem(fileList.get(i),formatFileSize(fileList.get(i)));
								items.add(singleFile);
								fileAdapter.notifyDataSetChanged();
						    }
		    			}
						fileAdapter.notifyDataSetChanged();
				    	
		    			pathLabel.setText(pathLabel.getText()+ key.getFile().getName() + "/");
		    			
		    			depth++;
		    		}
		    	}
		    });
		    fileListView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
					// Converts 10dp to pixels, rounding to nearest; at density 1.5, 10 * 1.5 + 0.5
					// = 15.5, which truncates to 15.
					float scale = getResources().getDisplayMetrics().density;
					int margin = (int)(10 * scale + 0.5f);
					
					LayoutParams fillParent = new LayoutParams(
							LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					
					fillParent.bottomMargin = margin;
					fillParent.topMargin = margin;
					
					TextView deleteTitle = new TextView(FileManager.this);
					TextView deleteMessage = new TextView(FileManager.this);
					
					deleteTitle.setLayoutParams(fillParent);
					deleteMessage.setLayoutParams(fillParent);
					
					deleteTitle.setGravity(Gravity.CENTER);
					deleteMessage.setGravity(Gravity.CENTER);
					
					FileItem itemToDelete =fileAdapter.getItem(position);
					deleteTitle.setText( "' " + itemToDelete.getName() + " '");
					deleteMessage.setText(getResources().getString(R.string.fileManagerDialogDeleteMessage));
					
					// Before Honeycomb the dialog background is dark, so the custom text views are
					// made white to stay readable.
					if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						deleteTitle.setTextColor(Color.WHITE);
						deleteMessage.setTextColor(Color.WHITE);
					}
					
					LinearLayout dialLayout = new LinearLayout(FileManager.this);
					
					dialLayout.setOrientation(LinearLayout.VERTICAL);
					dialLayout.setGravity(Gravity.CENTER);
					
					dialLayout.addView(deleteTitle);
					dialLayout.addView(deleteMessage);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
					
					builder.setIcon(R.drawable.alert_ico);
					builder.setTitle(getResources().getString(R.string.fileManagerDialDeleteFolder));
					builder.setView(dialLayout);
					builder.setPositiveButton (getResources().getString(R.string.fileManagerDialDeleteFolderOK),
							new DialogInterface.OnClickListener() {
				                        public void onClick(DialogInterface dialog,int whichButton) {
				                        	// Deletes the tapped entry when the user confirms. The
				                        	// row is removed from items only if the top-level
				                        	// delete reports success; otherwise it is only logged.
				                        	boolean result = deleteRecursive(new File(
				                        			fileAdapter.getItem(position).getFile().getAbsolutePath()));
				                   
				                        	if(!result)
				                        	{
				                        		Log.e("File manager: ", fileAdapter.getItem(position).getFile().getName()+" deletion Fail");
				                        	}else
				                        	{
				                        		items.remove(position);
				                        		FileManager.this.fileAdapter.notifyDataSetChanged();
				                        	}
				                        }
							});
					
					
					builder.setNegativeButton (getResources().getString(R.string.dialogRemoveCancelButton),
							new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
												    dialog.dismiss();
												}
										});
					AlertDialog dialog = builder.create();
					dialog.show();
					return true;
				}
			});
		    
		    /**"Create Folder" "Set Folder" buttons code
		     * 
		     */
		    createButton.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					float scale = getResources().getDisplayMetrics().density;
					int margin = (int)(10 * scale + 0.5f);
					LayoutParams fillParent = new LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
					fillParent.bottomMargin = margin;
					fillParent.topMargin = margin;
					
					final EditText input = new EditText(FileManager.this);
					input.setLayoutParams(fillParent);
					input.setHint(getResources().getString(R.string.newFolder));
					input.setSingleLine(true);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
					builder.setTitle(getResources().getString(R.string.filemanagerdialognewfolder));
					builder.setView(input);

					builder.setPositiveButton(R.string.dialogRenameOKButton,
							new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int whichButton) {
								
							if(!input.getText().toString().equals("")){
								
								File altaDir= new File(currentPath,input.getText().toString());
								

								if(!altaDir.exists()){
									altaDir.mkdir();
									
									// Lists the current directory again so the new folder appears
									// in its sorted place. Rows are replaced only when the listing
									// returns at least one entry.
									File[] files = new File(currentPath).listFiles(fileFilter);
									
									if(files != null)
									{											
										if(!(files.length==0))
										{
											List<File> fileList = new ArrayList<File>();
											fileList.addAll(Arrays.asList(files));
											Collections.sort( fileList, new NameComparator() );
											Collections.sort(fileList, new TypeComparator());
											items.clear();
											
											for(int i=0;i<fileList.size();i++){
												FileItem singleFile = new FileItem(fileList.get(i),formatFileSize(fileList.get(i)));
												items.add(singleFile);													
											}
											
											fileAdapter.notifyDataSetChanged(); 	
										}
									}
								}
							}
					}
				});
				
				builder.setNegativeButton(
					   getResources().getString(R.string.dialogRemoveCancelButton),
					   new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.cancel();								
							}
				});
				
					AlertDialog alert = builder.create();
				    alert.show();		
				}
			});
		    // Confirms the current directory as the new recordings location. OK saves it in the
		    // default preferences, updates the summary shown by
		    // RecordingsSettings.locationPreference, and sets both PATH_CHANGE flags in the
		    // private preferences. It then moves the old recordings if asked and closes the
		    // activity.
		    selectButton.setOnClickListener( new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				float scale = getResources().getDisplayMetrics().density;
				int margin = (int)(10 * scale + 0.5f);
				int margin2 = (int)(5 * scale + 0.5f);
				
				LayoutParams fill = new LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				fill.bottomMargin = margin;
				fill.topMargin = margin;
				fill.leftMargin = margin2;
				
				TextView message = new TextView(FileManager.this);
				message.setLayoutParams(fill);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					message.setTextColor(Color.WHITE);
				}					
				message.setText( getResources().getString(R.string.fileManagerDialogChangeDirectoryMessage) + " '" + new File(currentPath).getName() + "' ");
				
				//dialog with check box - are u sure that choosen folder is where u want to set
				//moving old files from  locationPath to new locationPath  
				final CheckBox moveOldRecordings = new CheckBox(FileManager.this);
				// The checkbox is added only when old recordings exist, so with none it stays
				// unchecked and no move happens.
				moveOldRecordings.setChecked(false);							
				//If old records exists checkBox will be shown
				if(oldRecordings != null)
					moveOldRecordings.setText(getResources().getString(R.string.fileManagerDialogMoveOldRecMessage)+"("+oldRecordings.size()+")");
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					moveOldRecordings.setTextColor(Color.WHITE);
				}
				
				LinearLayout dialLayout = new LinearLayout(FileManager.this);
				dialLayout.setOrientation(LinearLayout.VERTICAL);
				dialLayout.setGravity(Gravity.CENTER);
				dialLayout.addView(message);
				if(oldRecordings != null && oldRecordings.size() > 0)					
					dialLayout.addView(moveOldRecordings);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
				builder.setTitle(getResources().getString(R.string.fileManagerChangeDirectoryTitle));
				builder.setView(dialLayout);
				
				builder.setPositiveButton( R.string.dialogRenameOKButton,
						new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,int whichButton) {
	                        	SharedPreferences rezult = PreferenceManager.getDefaultSharedPreferences(FileManager.this);
	                        	
								prefsEditor = rezult.edit();
								prefsEditor.putString(getResources().getString(R.string.pref_location_key),
										new File(currentPath).getAbsolutePath());
								// commit writes synchronously, so the new location is stored
								// before finish runs below.
								prefsEditor.commit();
								RecordingsSettings.locationPreference.setSummary(currentPath);
								
	                        	prefsEditor = prefs.edit();											
								prefsEditor.putBoolean("PATH_CHANGE_REC", true);
								prefsEditor.putBoolean("PATH_CHANGE_PLAYER", true);
								prefsEditor.commit();
								
								if(moveOldRecordings.isChecked())
									moveFiles(oldRecordings,currentPath);//move files to another folder
		
								FileManager.this.finish();
	                        }
	                        });
				
				builder.setNegativeButton(
					   getResources().getString(R.string.dialogRemoveCancelButton),
					   new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.cancel();
								}
				});
				
					AlertDialog alert = builder.create();
				    alert.show();

					}
		    });
		    
		}else{

				Toast mountedCard = Toast.makeText(getApplicationContext(), 
				getResources().getString(R.string.storagmountednofound)	, 
				Toast.LENGTH_LONG);
				
				mountedCard.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
				mountedCard.show();
				
				finish();
			}
	}
	
	/**
	 * Moves each regular file into the target by renaming it to the same name under that
	 * directory. Entries that are not regular files are skipped, and renameTo results are ignored.
	 */
	private void moveFiles(List<File> listOfFiles, String targetDirPath){
        for(int i=0;i<listOfFiles.size();i++)
        {
        	if(listOfFiles.get(i).isFile())
        	{
				listOfFiles.get(i).renameTo(new File(targetDirPath + "/" + listOfFiles.get(i).getName()));
			}
		}
	}
    @Override
    public void onBackPressed(){
        if (depth >= 1){
        	currentPath = pathHistory.get(depth - 1).getAbsolutePath();
			File[] files =  pathHistory.get(depth-1).listFiles(fileFilter);
			if(depth != 1)
			{
				int cutPosition;
				String label = pathLabel.getText().toString();
				// cut the label back to the previous '/' (ignoring the trailing one)
				for(int k = pathLabel.getText().length() - 1; k >= 0;k--){
					// Skips the trailing '/' and cuts after the one before it, e.g.
					// "/sdCard/Music/Rock/" becomes "/sdCard/Music/".
					if((label.charAt(k) == '/') & (k != pathLabel.getText().length()-1)){
						cutPosition = k;
						StringBuilder newLabel = new StringBuilder();					
						for(int i = 0;i <= cutPosition;i++){
							newLabel.append(label.charAt(i));
						}
						pathLabel.setText(newLabel.toString());
						
						break;
					} 
				}
			}else{
				// Returning to the root resets the label and disables select again, matching the
				// state set in onCreate.
				pathLabel.setText("/sdCard/");
				
				selectButton.setEnabled(false);
				selectButton.setImageDrawable(getResources().getDrawable(R.drawable.set_ico_desable));
			}
			pathHistory.remove(depth-1);
			depth--;
			
			items.clear();
			
		    if(!(files == null))
		    {
		    	List<File> fileList = new ArrayList<File>();
		    	fileList.addAll(Arrays.asList(files));
		        Collections.sort( fileList, new NameComparator() );
		        Collections.sort(fileList, new TypeComparator());
			    for(int i=0;i < fileList.size();i++){	    	
					FileItem singleFile = new FileItem(fileList.get(i),formatFileSize(fileList.get(i)));
					items.add(singleFile);
					fileAdapter.notifyDataSetChanged();
			    }
		    }
		    fileAdapter.notifyDataSetChanged();
    	}else{
			finish();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through onBackPressed so both routes share the same history
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }  
	/**
	 * Byte counts below 1 MiB are shown as whole KB, truncated, so 1536 bytes shows "1KB". Larger
	 * values show two decimals, e.g. 1048576 bytes shows "1.00MB" and 1073741824 shows "1.00GB".
	 * Directories use whatever File.length reports for them.
	 */
	private String formatFileSize(File file)
	{
		final double fileSize = file.length();
		String fileSizeLabel = null;
		if(fileSize < 1048576){
		fileSizeLabel = String.valueOf((int)(fileSize / 1024))+ "KB";
		}else{ 
			if(fileSize < 1073741824){
				fileSizeLabel = String.format("%.2f", (fileSize/1024/1024)) + "MB";
			}else{
				fileSizeLabel = String.format("%.2f", (fileSize/1024/1024/1024)) + "GB";
			}
		}
		return fileSizeLabel;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Connects the Tenjin SDK each time the activity resumes.
		final TenjinSDK tenjin = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
		tenjin.connect();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Uses the system display density, not the activity's, e.g. 70dp at density 2.0 gives 140px;
     * the cast truncates.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

	/**
	 * Orders directories before files and treats two entries of the same kind as equal, so a
	 * stable sort keeps the earlier name order inside each group.
	 */
	public class TypeComparator implements Comparator {
		public int compare( Object o1, Object o2 ) {
			return compareByType( (File)o1, (File)o2);
		}
		// directories first
		public int compareByType( File f1, File f2 ) {
				if(!f1.isDirectory() && !f2.isDirectory())
					return 0;
				else if(f1.isDirectory() && f2.isDirectory())
					return 0;
				else if(f1.isDirectory())
					return -1;
				
				return 1;
		}
	}
	public class NameComparator implements Comparator {
		public int compare( Object o1, Object o2 ) {
			return compareByName( (File)o1, (File)o2 );
		}
		/**
		 * Compares names case-insensitively by lowercasing both, so "alarm" sorts before "Music".
		 */
		public int compareByName( File f1, File f2 ) {
				return f1.getName().toLowerCase().compareTo( f2.getName().toLowerCase() );
		}
	}
	
	/**
	 * Binds FileItem rows to the file_manager_row layout. It is built over the activity's items
	 * list, and getView reads that same list, so edits to items appear after notifyDataSetChanged.
	 */
	private class FileAdapter extends ArrayAdapter<FileItem> {

		private Context context;
		private List<FileItem> itemList;
		private LayoutInflater inflater;
		Animation fadeAnimation;
		
		public FileAdapter(Context ctx, int viewResourceId, List<FileItem> objects) {
			super(ctx, viewResourceId, objects);
			
			this.context = ctx;
			this.itemList =objects; // all files
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myViewHolder;

			// Recycled rows reuse their ViewHolder from the tag, which avoids repeating
			// findViewById for every bind.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.file_manager_row, parent, false);
				myViewHolder = new ViewHolder(convertView);
				convertView.setTag(myViewHolder);
			}else{
				myViewHolder = (ViewHolder)convertView.getTag();
			}
			myViewHolder.nameView.setText(items.get(position).getName());
			myViewHolder.sizeView.setText(items.get(position).size);
			
			if(items.get(position).getFile().isDirectory())
				myViewHolder.typeIcon.setImageResource(R.drawable.folder);
			else
				myViewHolder.typeIcon.setImageResource(R.drawable.file);
			
			// Loads and starts a fade-in on every bind, including recycled rows.
			fadeAnimation =  AnimationUtils.loadAnimation(context, R.anim.fade_in);
			convertView.startAnimation(fadeAnimation);
			
			return convertView;
		}
		/**
		 * Caches the name, size and icon views of one row.
		 */
		private class ViewHolder {
			TextView nameView;
			TextView sizeView;
			ImageView typeIcon;
			
			public ViewHolder(View view) {				
				nameView = (TextView)view.findViewById(R.id.textViewFileName);
				sizeView = (TextView)view.findViewById(R.id.textViewFileSize);
				typeIcon = (ImageView)view.findViewById(R.id.imageFileType);
			}
		}
	}
	
	/**
	 * Pairs a File with its size label, formatted once when the listing is built.
	 */
	private class FileItem {
		File file;
		String size;
		String name;
		private FileItem(File file, String size) 
		{
			super();
			this.file = file;
			this.size = size;
		}
		
		/**
		 * Reads the name from the file on every call and stores it in name.
		 */
		public String getName() { 
			return name = this.file.getName(); 
		}
		
		public File getFile() {
			return file;
		}
	}
}
