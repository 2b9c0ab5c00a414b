/*
 * Lets the user browse folders on external storage, create or recursively delete entries, and pick
 * a folder as the new recording location. onCreate lists the storage root, then wires four
 * handlers: a row tap goes into a folder, a long tap deletes, and two buttons create a folder or
 * confirm the selection. Navigation state is shared by currentPath, the selectedPathList stack of
 * parent folders, its depth counter, and the breadcrumb text. Every listing goes through the same
 * steps: filter, sort by name, stable-sort folders first, wrap in FileHolder, then refresh the
 * adapter. Confirming the selection saves the path, raises change flags and can move the audio
 * files from the old location.
 */
package hr.dortera.android.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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

import dortera.shared.RecordingsSettings;
import dortera.shared.StorageHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManager extends Activity {
	private ListView myListView;
	private ImageButton SetButton, CreateButton;
	private CustomAdapter customAdapter;
	private List<FileHolder> fileHolderList;
	/**
	 * selectedPathList is a stack of parent folders indexed by counter, pushed on entering a
	 * folder and popped on back. defaultFileList stays null unless a location had already been
	 * saved.
	 */
	private List<File> selectedPathList, defaultFileList;
	
	private static final String PREFS_NAME = "hr.dortera.android.free;";
	private static final String ROOT = "/sdCard/";
	/**
	 * currentPath is the folder now shown; new folders are created in it and the select button
	 * saves it.
	 */
	private String defaultPath, currentPath;
	private File MainFileSystem;
	private SharedPreferences.Editor editor; //for storing paths
	
	private SharedPreferences statusPref, preferencesShared;
	
	/**
	 * Accepts regular files and folders that are not hidden. The non-short-circuit operators
	 * evaluate every check for each entry.
	 */
	private final FileFilter fileFilter = new FileFilter(){
		@Override
		public boolean accept(File pathname) {
			boolean fileType = pathname.isFile() | pathname.isDirectory();
			boolean showHiden = !pathname.isHidden();
            return (fileType & showHiden);
		}	
	};
	
	TextView myTextView;
	/**
	 * counter is the folder depth below the storage root and the size of selectedPathList; 0 means
	 * the root is shown.
	 */
	int counter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		
		fileHolderList = new ArrayList<FileManager.FileHolder>();
		selectedPathList = new ArrayList<File>();
		
		StorageHelper storageHelper = new StorageHelper();
		
		// Without mounted storage the activity closes, and all the setup in the else branch is
		// skipped.
		if(!storageHelper.isAvailable()){ //no storage 
			Toast.makeText(this, getResources().getString(R.string.storagmountednofound), Toast.LENGTH_LONG).show();
			finish();
		}
		else{
			preferencesShared = PreferenceManager.getDefaultSharedPreferences(this);
			defaultPath = preferencesShared.getString(getResources().getString(R.string.pref_location_key), "");
			
			// An empty string means no location was saved, which leaves defaultFileList null and
			// hides the move option in the select dialog.
			if(!defaultPath.equals("")){ //if user changed path 
				defaultFileList = new ArrayList<File>();
				File tempFile = new File(defaultPath);
				// Creating a missing saved folder lets the listing below find an existing
				// directory.
				if(!tempFile.exists()){ //if he change to new, still not created dir
					tempFile.mkdirs();
				}
				File tempFileList[] = new File(defaultPath).listFiles();
				
				if(tempFileList != null){ //extension filter
					for(int k=0; k<tempFileList.length; k++){
						String temp = tempFileList[k].getName();
						// Names shorter than four characters are skipped so that substring cannot
						// go negative. The last four characters are lowercased, so "Take1.WAV"
						// matches ".wav".
						if(temp.length() >= 4){
							temp = temp.substring(temp.length()-4).toLowerCase(); //getting file extension
							if(temp.equals(".wav") | temp.equals(".3gp") | temp.equals(".mp4") | temp.equals(".mp3"))
								defaultFileList.add(tempFileList[k]);
						}
					}
				}
			}
			statusPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		myListView = (ListView)findViewById(R.id.listView);
		myTextView = (TextView)findViewById(R.id.textViewPath);
		SetButton = (ImageButton)findViewById(R.id.imageButtonSelect);
		CreateButton = (ImageButton)findViewById(R.id.imageButtonCreate);
		
		MainFileSystem = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		currentPath = MainFileSystem.getAbsolutePath(); //Selected dir for creating folder
		
		// The breadcrumb starts at ROOT and gets "name/" appended for each folder entered;
		// onBackPressed trims it again.
		myTextView.setText(ROOT); //set title of main directory
		// At the root the select button stays disabled until a folder is entered.
		SetButton.setEnabled(false);
		SetButton.setImageDrawable(getResources().getDrawable(R.drawable.set_ico_desable));
		
		File directoryListing[] = MainFileSystem.listFiles(fileFilter);
		
		if (directoryListing != null) {
			List<File> fileList = new ArrayList<File>();
			try{
				fileList.addAll(Arrays.asList(directoryListing)); //transform to list 
				// Name sort first, then folder sort: Collections.sort is stable, so folders come
				// first and each group keeps its alphabetical order. Swapping the two calls would
				// lose the name order.
				Collections.sort(fileList, new SortFileName()); //order by alphabet
				Collections.sort(fileList, new SortFolder()); //order folder before files
				
				for(int i=0;i<fileList.size();i++){
					FileHolder fileHolder = new FileHolder(fileList.get(i), getFileSize(fileList.get(i)));
					fileHolderList.add(fileHolder);
				 }	
			}
			catch(IllegalArgumentException e){
				e.printStackTrace();
			}	
		}
		
		customAdapter = new CustomAdapter(this,R.layout.file_manager_row, fileHolderList);
		myListView.setAdapter(customAdapter);
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
				FileManager.FileHolder selectedFilePath = customAdapter.getItem(position);
				 // Taps on files are ignored; only folders are entered.
				 if(selectedFilePath.getFile().isDirectory()){ //only folder
					 SetButton.setEnabled(true);
					 SetButton.setImageDrawable(getResources().getDrawable(R.drawable.set_selectable));
					 // Pushes the folder being left at index counter before currentPath moves on,
					 // so onBackPressed can read it back at counter-1.
					 selectedPathList.add(counter, new File(currentPath)); //saving paths
					 currentPath = selectedFilePath.getFile().getAbsolutePath();
					
					 File innerDirectoryListing[] = selectedFilePath.getFile().listFiles(fileFilter);
					
					 // The old rows are cleared even if listing fails (null), which leaves an
					 // empty list for an unreadable folder.
					 fileHolderList.clear();
					 if (innerDirectoryListing != null) {
						 List<File> fileList = new ArrayList<File>();
						 fileList.addAll(Arrays.asList(innerDirectoryListing));
						 Collections.sort(fileList, new SortFileName());
						 Collections.sort(fileList, new SortFolder());
					
						 for(int i=0;i<fileList.size();i++){ //creating list for every selected folder
					    		FileHolder fileHolder = new FileHolder(fileList.get(i),getFileSize(fileList.get(i)));
					    		fileHolderList.add(fileHolder);
					    		customAdapter.notifyDataSetChanged();
						 }	
					  }
					customAdapter.notifyDataSetChanged();
					// Extends the breadcrumb, e.g. "/sdCard/" becomes "/sdCard/Music/".
					myTextView.setText(myTextView.getText() + selectedFilePath.getFile().getName() + "/");
					counter++;
				}
			}
		});
		
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { //long click for deleting
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		    	float scale = getResources().getDisplayMetrics().density;
		    	// Converts 10dp to pixels, rounding to nearest: at density 2.0, 10*2.0+0.5 = 20.5,
		    	// so 20 px.
		    	int dpAsPixels_2 = (int) (10*scale + 0.5f); //margin
				LayoutParams params = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
				params.bottomMargin = dpAsPixels_2;
				params.topMargin = dpAsPixels_2;

				TextView tempTextView = new TextView(FileManager.this);
				TextView tempTextView2 = new TextView(FileManager.this);	
				tempTextView.setLayoutParams(params);
				tempTextView2.setLayoutParams(params);
				tempTextView.setGravity(Gravity.CENTER);
				tempTextView2.setGravity(Gravity.CENTER);
				
				tempTextView.setText("' "+customAdapter.getItem(position).getFileName()+" '");
				tempTextView2.setText(getResources().getString(R.string.fileManagerDialogDeleteMessage));
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){ //legacy devices
					tempTextView.setTextColor(Color.WHITE);
					tempTextView2.setTextColor(Color.WHITE);
				}
				
				LinearLayout linearLayout = new LinearLayout(FileManager.this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.addView(tempTextView);
				linearLayout.addView(tempTextView2);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(FileManager.this);
				builder.setIcon(R.drawable.alert_ico);
				builder.setTitle(getResources().getString(R.string.fileManagerDialDeleteFolder));
				builder.setView(linearLayout);
				builder.setPositiveButton(getResources().getString(R.string.fileManagerDialDeleteFolderOK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
						
						// position was captured when the dialog opened, so the delete and removal
						// act on that row.
						File tempFile = new File(customAdapter.getItem(position).getFile().getAbsolutePath());
						boolean deleted = DeleteRecursive(tempFile);
						
						// Only a successful delete removes the row; on failure the list is left
						// unchanged and the failure is logged.
						if(!deleted) //Failed to delete
							Log.e("File manager: ", customAdapter.getItem(position).getFile().getName()+" deletion Fail");
						else{
							fileHolderList.remove(position);
							customAdapter.notifyDataSetChanged();
						}
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.dialogRemoveCancelButton),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
	
					}
				});
	
				Dialog removeDialog = builder.create();
				removeDialog.show();
					return true;
			}
		});
		
		CreateButton.setOnClickListener(new View.OnClickListener() { //creating new folder
			@Override
			public void onClick(View v) {
				
		    	float scale = getResources().getDisplayMetrics().density;
		    	int dpAsPixels_2 = (int) (10*scale + 0.5f); //margin
		    	
				LayoutParams params = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
				params.bottomMargin = dpAsPixels_2;
				params.topMargin = dpAsPixels_2;
				
				final EditText tempEdiText = new EditText(FileManager.this);
				tempEdiText.setLayoutParams(params);
				tempEdiText.setHint(getResources().getString(R.string.newFolder));
				tempEdiText.setSingleLine(true);
		    
		        AlertDialog.Builder builderDirectory = new AlertDialog.Builder(FileManager.this);
		        builderDirectory.setTitle(getResources().getString(R.string.filemanagerdialognewfolder));
		        builderDirectory.setView(tempEdiText);
		        builderDirectory.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	// An empty name does nothing, and so does a name that already exists in
		            	// currentPath.
		            	if(!tempEdiText.getText().toString().equals("")){
		        
		            		File directory = new File(currentPath, tempEdiText.getText().toString()); 
		            		
		            		if(!directory.exists()){
		            			directory.mkdir();
		        
		            			// currentPath is listed again after mkdir so that the new folder
		            			// appears in its sorted place.
		            			File newDirectoryListing[] = new File(currentPath).listFiles(fileFilter);
		            			if (newDirectoryListing != null && newDirectoryListing.length != 0) { 
		            				
		            				List<File> newfileList = new ArrayList<File>();
		            				newfileList.addAll(Arrays.asList(newDirectoryListing));
		            				Collections.sort(newfileList, new SortFileName());
		            				Collections.sort(newfileList, new SortFolder());
		            				
		            				fileHolderList.clear();
		            					for(int i=0;i<newfileList.size();i++){
		            						FileHolder fileHolder = new FileHolder(newfileList.get(i), getFileSize(newfileList.get(i)));
		            						fileHolderList.add(fileHolder);
		            					}	
		         
		            				customAdapter.notifyDataSetChanged();
		            			 }	
		            		}
		            	}
		            }
		        });
		        builderDirectory.setNegativeButton(getResources().getString(R.string.dialogRemoveCancelButton), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.cancel();
		            }
		        });
		        AlertDialog dialog = builderDirectory.create();
		        dialog.show();
			}
		});
		
		SetButton.setOnClickListener(new View.OnClickListener() { //selecting folder
			@Override
			public void onClick(View v) {
				
				float scale = getResources().getDisplayMetrics().density;
		    	int dpAsPixels_2 = (int) (10*scale + 0.5f); //margin
		    	// 5dp converted to pixels with the same rounding, used as the left margin of the
		    	// message.
		    	int dpAsPixels_3 = (int) (1*5*scale + 0.5f);
		    	
				LayoutParams params = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
				params.bottomMargin = dpAsPixels_2;	
				params.topMargin = dpAsPixels_2;
				params.leftMargin = dpAsPixels_3;
				
				//message for selecting folder, checkbox for moving old records
				TextView myText = new TextView(FileManager.this);
				myText.setLayoutParams(params);
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) //legacy devices
					myText.setTextColor(Color.WHITE);
				
				myText.setText(getResources().getString(R.string.fileManagerDialogChangeDirectoryMessage) + " '"+ new File(currentPath).getName()+"' ");
				
				final CheckBox myCheckbox = new CheckBox(FileManager.this); //moving old recording from default path
				myCheckbox.setChecked(false);
				// The checkbox label shows the number of old recordings, e.g. "(3)".
				if(defaultFileList !=  null)
					myCheckbox.setText(getResources().getString(R.string.fileManagerDialogMoveOldRecMessage) + "(" + defaultFileList.size() + ")");
				
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) //legacy devices
					myCheckbox.setTextColor(Color.WHITE);
				
				//Setting up layout
			    LinearLayout linearLayout = new LinearLayout(FileManager.this);
			    linearLayout.setOrientation(LinearLayout.VERTICAL);
			    linearLayout.setGravity(Gravity.CENTER);
			    linearLayout.addView(myText);
			    // The checkbox is only added when there is something to move. Otherwise it stays
			    // unchecked and the move below never runs.
			    if(defaultFileList != null && defaultFileList.size()>0) //if moving option exist 
			    	linearLayout.addView(myCheckbox);
				
	            AlertDialog.Builder builderCreate = new AlertDialog.Builder(FileManager.this);
	            builderCreate.setTitle(getResources().getString(R.string.fileManagerChangeDirectoryTitle));
	            builderCreate.setView(linearLayout);
	            builderCreate.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	
						preferencesShared = PreferenceManager.getDefaultSharedPreferences(FileManager.this);
	                	editor = preferencesShared.edit();
						// Saves the shown folder as the recording location, under the same key
						// onCreate reads.
						editor.putString(getResources().getString(R.string.pref_location_key), new File(currentPath).getAbsolutePath());
						editor.commit();
						
						//adding path to settings preferences Summary, once the settings screen has shown it
						if(RecordingsSettings.locationPreference != null)
							RecordingsSettings.locationPreference.setSummary(currentPath);
						
						//recorder change path
						editor = statusPref.edit();
						// Both flags are written to the private PREFS_NAME file, separate from the
						// default preferences that hold the path.
						editor.putBoolean("PATH_CHANGE_REC", true);
						editor.putBoolean("PATH_CHANGE_PLAYER", true);
						editor.commit();
						
						if(myCheckbox.isChecked()) //if user selected move
							MoveDirectory(defaultFileList, currentPath);
						
	            		// Closes after saving, whether or not files were moved.
	            		FileManager.this.finish();
	                }

	            });
	            builderCreate.setNegativeButton(getResources().getString(R.string.dialogRemoveCancelButton), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    dialog.cancel();
	                }
	            });
	            
	            Dialog dialog = builderCreate.create();
	            dialog.show();
			}
		});
		}
	}
	
	/**
	 * Deletes children depth-first so that each folder is empty before its own delete. The return
	 * value reflects only the final delete of dir; a null from list() is caught, and false is
	 * returned.
	 */
	private static boolean DeleteRecursive(File dir) { //Deleting directory
		boolean isDeleted = false; //true if deleted
		try{
			if(dir.isDirectory()){
	        	String[] children = dir.list();
	        	for (int i = 0; i < children.length; i++) {
	            	File temp = new File(dir, children[i]);
	                DeleteRecursive(temp);
	            }
	        }
			isDeleted = dir.delete(); //try to delete it
		}
		catch(NullPointerException e){
			e.printStackTrace();
		}
		return isDeleted;
	}
	
	/**
	 * Moves only regular files from the list into NewPath under their own names, e.g. "a.wav" into
	 * NewPath + "/a.wav". Subfolders in the list are skipped, and renameTo results are not
	 * checked.
	 */
	private void MoveDirectory(List<File> file, String NewPath){
		String oldFilePath, newFilePath;
		for(int i=0; i<file.size(); i++){
			if(file.get(i).isFile()){ // move only files		
				oldFilePath = file.get(i).toString(); //get old path from file
				newFilePath = NewPath + "/" + file.get(i).getName(); //create new path for file
				
				File oldFile = new File(oldFilePath);
				File newFile = new File(newFilePath);
				oldFile.renameTo(newFile);
			}
		}
	}
	
	@Override
	public void onBackPressed(){ //still have directory to go back
		// With depth 0 there is no parent folder to return to, so the activity finishes.
		if(counter>=1){
			// Restores currentPath and the listing from the top of the stack, the folder that was
			// left when entering the current one.
			currentPath = selectedPathList.get(counter-1).getAbsolutePath();
			File backDirectoryListing[] = selectedPathList.get(counter-1).listFiles(fileFilter);
			if(counter!=1){ //if we are in inner folder go one folder back	
				String temp = myTextView.getText().toString();
				// Scans back for the last '/' that is not the final character and keeps everything
				// up to it: "/sdCard/Music/Rec/" becomes "/sdCard/Music/".
				for(int i=myTextView.getText().length()-1; i>=0; i--){
					if(temp.charAt(i)=='/' & i!=myTextView.getText().length()-1){
						StringBuilder builder = new StringBuilder();
						for(int g=0; g<=i; g++)
							builder.append(temp.charAt(g));

						myTextView.setText(builder.toString());
						break;
					}
				}	
				
			}	
			else{ //we are out off inner folder go to root
				// Depth 1 returns to the storage root, so the breadcrumb resets and selecting is
				// disabled again, as at start.
				myTextView.setText(ROOT); //root path of file system
				SetButton.setEnabled(false);
				SetButton.setImageDrawable(getResources().getDrawable(R.drawable.set_ico_desable));
			}	
			
			// Pops the stack so that its size matches counter again.
			selectedPathList.remove(counter-1);
			counter--;

			fileHolderList.clear();
			if (backDirectoryListing != null) {

				List<File> newfileList = new ArrayList<File>();
				newfileList.addAll(Arrays.asList(backDirectoryListing));
				Collections.sort(newfileList, new SortFileName());
				Collections.sort(newfileList, new SortFolder());
				
				for(int i=0;i<newfileList.size();i++){
					FileHolder fileHolder = new FileHolder(newfileList.get(i), getFileSize(newfileList.get(i)));
					fileHolderList.add(fileHolder);
					customAdapter.notifyDataSetChanged();
				}	
			 }	
			customAdapter.notifyDataSetChanged();
		}
		else 
			finish(); 	
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always routed to onBackPressed and consumed by returning true. Other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        else{
        	return super.onKeyDown(keyCode, event);
        }
        return true;
    }
	
	/**
	 * Binds FileHolder rows to file_manager_row views, reusing recycled rows through a ViewHolder
	 * stored in the view tag.
	 */
	private class CustomAdapter extends ArrayAdapter<FileHolder>
	{

	    Context context;
	    List<FileHolder> fileHolders;
	    LayoutInflater inflater;
	    Animation animation;
	    public  CustomAdapter(Context context, int resID, List<FileHolder> fileHolders)
	    {
	        super(context,resID,fileHolders);
	        this.context = context;
	        this.fileHolders = fileHolders;
	        inflater = LayoutInflater.from(context);
	    }

		// this method gets called for every row
	    @Override
	    public View getView(int position, View ConvertView, ViewGroup parent)
	    {
	    	ViewHolder viewHolder;
	        if(ConvertView == null)
	        {
	        	// row layout
	        	ConvertView = inflater.inflate(R.layout.file_manager_row,parent, false);
	        	viewHolder = new ViewHolder(ConvertView);
	        	ConvertView.setTag(viewHolder);
	        }
	        else
	        {
	        	// A recycled row already carries its ViewHolder, so findViewById is not repeated.
	        	viewHolder = (ViewHolder)ConvertView.getTag();
	        }
	        // get the FileHolder object for this row
	        
	        viewHolder.name.setText(fileHolderList.get(position).getFileName());

	        // Folders and files get different icons. The size text view is found but not filled
	        // here.
	        if(fileHolderList.get(position).getFile().isDirectory()){
	        	viewHolder.imageView.setImageResource(R.drawable.folder);	
	        }
	        else {
	        	viewHolder.imageView.setImageResource(R.drawable.file);	
	        }

	        animation = null;
			// Each bind restarts the fade-in, so rows animate again when scrolled back into view.
			animation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
			ConvertView.startAnimation(animation);

	        return ConvertView;
	    }

	    private class ViewHolder
	    {
	    	TextView name,size;
	        ImageView imageView;
	        public ViewHolder(View v)
	        {
	        	name = (TextView) v.findViewById(R.id.textViewFileName);
	            size = (TextView) v.findViewById(R.id.textViewFileSize);
	            imageView = (ImageView) v.findViewById(R.id.imageFileType);
	        }
	    }
	}
	
	//custom inner class
	private class FileHolder {
	    File file;
	    String size;
	    String fileName;
	    //constructor for set FileHolder Objects
	    private FileHolder(File file, String size){
	        this.file=file;
	        this.size = size;
	    }
	    public String getFileName() {
	        this.fileName=file.getName();
	        return fileName;
	    }
	    public String getSize() {
	        return size;
	    }
	    public void setSize(String size) {
	        this.size = size;
	    }
	    public File getFile() {
	        return file;
	    }
	    public void setFile(File file) {
	        this.file = file;
	    }
	}
	
	/**
	 * Formats bytes with binary units. Below 1048576 bytes the result is truncated kilobytes, e.g.
	 * 512000 gives "500KB" and 1500 gives "1KB". Below 1073741824 it is megabytes with two
	 * decimals, e.g. 2621440 gives "2.50MB". Anything larger is gigabytes. String.format uses the
	 * default locale for the decimal mark.
	 */
	private String getFileSize(File file){
		String fileSize;
		double size = file.length();
		if(size<1048576){
			size = (size/1024);
			fileSize = String.valueOf((int) size) + "KB";
		}
		else if(size < 1073741824){
			size = (size/1024)/1024;
			fileSize = String.format("%.2f",size)+"MB"; 
		}
		else{
			size = (size/1073741824);
			fileSize = String.format("%.2f",size)+"GB"; 
		}
		return fileSize;
	}
	
	/**
	 * Puts folders before files: returns -1 when only f1 is a folder and 1 when only f2 is.
	 * Returns 0 when both or neither are, which keeps the prior order.
	 */
	public class SortFolder implements Comparator<File>{ //order
	    public int compare(File f1, File f2) {
	    	if((f1.isDirectory()||f2.isDirectory())
	    			&&
	    			(!f1.isDirectory() || !f2.isDirectory()))
	    		return f1.isDirectory() ? -1 : 1;
	    	else 
	    		return 0;
	    }
	}

	/**
	 * Case-insensitive name order, so "beta" sorts before "Gamma".
	 */
	public class SortFileName implements Comparator<File>{ //order
        public int compare(File f1, File f2) {
        	return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Connects the Tenjin SDK on each resume, using the key from Constants.
		TenjinSDK.getInstance(this, Constants.TENJIN_API_KEY).connect();
	}
	
   @Override
   public void onDestroy(){
	   super.onDestroy();
   }

}
