/*
 * Shows the about screen, where each of three rows reacts to a tap. Two rows hand a web address to
 * whatever app the user picks from a chooser, and the third opens a dialog built from the
 * disclaimer layout. Each time the screen resumes, it connects the Tenjin SDK using the app's API
 * key constant.
 */
package hr.dortera.android.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tenjin.android.TenjinSDK;

public class About extends Activity {
	private LinearLayout fbLayout, googleLayout, disclaimerLayout;
   
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about); 
        
        
	    // The rows are looked up in activity_about, so setContentView must run first. A missing id
	    // would leave a field null, and the setOnClickListener calls below would then throw.
	    fbLayout=(LinearLayout)findViewById(R.id.fbLayout);
        googleLayout=(LinearLayout)findViewById(R.id.googleLayout);
        disclaimerLayout=(LinearLayout)findViewById(R.id.disclaimerLayout);
        
        
        fbLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openLinkIntent("https://social.example/app-page");
				
			}
		});
        
        googleLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				openLinkIntent("https://community.example/communities/app-community");
			}
		});
        
        disclaimerLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 AlertDialog.Builder builder = new AlertDialog.Builder(About.this);
         		 LayoutInflater inflater = LayoutInflater.from(About.this);
         		 View diaView = inflater.inflate(R.layout.disclaimer, null);
         		 builder.setView(diaView);
         		 builder.setPositiveButton(getResources().getString(R.string.DialogOk), new DialogInterface.OnClickListener(){

         			 public void onClick(DialogInterface dialog, int which){
         				 				 
         			 }
         		 });
         		 AlertDialog ReadME = builder.create();
         		 ReadME.show();
				
			}
		});
	}
    
    @Override
	public void onResume() {
		super.onResume();
		TenjinSDK.getInstance(this, Constants.TENJIN_API_KEY).connect();
	}
    
    private void openLinkIntent(String link) {
    
		 try{
		 Intent i = new Intent(Intent.ACTION_VIEW);
		 i.setData(Uri.parse(link));
		 // A chooser is shown even when a default viewer exists. Any exception, such as having no
		 // app able to view the link, is caught, so the tap simply does nothing.
		 startActivity(Intent.createChooser(i, getResources().getString(R.string.openWith)));
		 }
		 catch (Exception e){
		 }
	}
}
