/*
 * Builds a square container that may hold a mic button, and rebuilds it on each getRootView call.
 * A shared preference and two runtime permissions decide whether the button is added, and
 * RecorderService's static state decides whether it starts enabled. A press while recording is
 * possible broadcasts a start-recording intent to this app with the contact's name and number,
 * then tints the button green and ignores further presses until the view is rebuilt.
 */
package dortera.shared;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

import hr.dortera.android.free.R;

public class RecordButtonView extends CalldoradoCustomView {

    private Context context;
    private ImageButton recordButton;
    private RelativeLayout container;
    /**
     * True when no recording was running or paused at build time; it is cleared after a press and
     * recomputed only when getRootView runs again.
     */
    private boolean recordingPossible = false;

    SharedPreferences prefs;
    boolean firstTimeDialogShown;

    public RecordButtonView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getRootView() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to false, so the button stays out of the layout until other code stores this
        // key as true.
        firstTimeDialogShown = prefs.getBoolean("firstTimeDialogIsShown", false);

        // The container and the button use the same a(30) size for both dimensions, and the button
        // is centered in the container.
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                a(30), a(30));
        container = new RelativeLayout(context);
        container.setLayoutParams(containerLayoutParams);

        RelativeLayout.LayoutParams voiceRecordingButtonLayoutParams = new RelativeLayout.LayoutParams(
                a(30), a(30));
        voiceRecordingButtonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        recordButton = new ImageButton(context);

        recordButton.setLayoutParams(voiceRecordingButtonLayoutParams);
        recordButton.setBackgroundColor(Color.TRANSPARENT);
        recordButton.setClickable(true);
        recordButton.setPadding(a(0), a(0), a(0), a(0));
        recordButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mic_black_24dp));
        recordButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Reads RecorderService's static state; a paused recording, for example, also makes
        // recording impossible here.
        recordingPossible = !RecorderService.isRecording() && !RecorderService.isPaused();

        Log.d("WicActionFragment", "isVoiceRecordingPossible = " + recordingPossible);

        if (recordingPossible) {
            recordButton.getDrawable().clearColorFilter();
            recordButton.setClickable(true);
        } else {
            // The green tint marks the button as unavailable because a recording is already
            // running or paused.
            recordButton.getDrawable().setColorFilter(
                    Color.GREEN, PorterDuff.Mode.SRC_ATOP);
            recordButton.setClickable(false);
        }

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d("WicActionFragment", "wic recording pressed");

                // The click handler checks the flag itself, so a press while recording is
                // unavailable sends nothing.
                if (recordingPossible) {
                    String name = getContactName();
                    String phoneNumber = getPhoneNumber();

                    Log.d("WicActionFragment", "onClick()    name = " + name + ",      phoneNo = " + phoneNumber);

                    Intent intent = new Intent();
                    // The receiver is matched by this action string; the extras carry the contact
                    // name and number along with two flags set to true.
                    intent.setAction("com.calldorado.android.intent.CALL_RECORDING");
                    intent.putExtra("phoneNumber", phoneNumber);
                    intent.putExtra("name", name);
                    intent.putExtra("fromCdo", true);
                    intent.putExtra("isStart", true);
                    // Addressed to this app, so its manifest receiver gets it on Android 8.0 and later.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                    Log.d("WicActionFragment", "Wic Call recording button receiver sent bla bla");

                    // The button is disabled and tinted right after sending, so repeated taps
                    // cannot send a second start broadcast from this view.
                    recordButton.setClickable(false);
                    recordingPossible = false;

                    recordButton.getDrawable().setColorFilter(
                            Color.GREEN, PorterDuff.Mode.SRC_ATOP);

                }

            }
        });

        // The button is only shown once the intro dialog was seen and the needed permissions are granted
        if (firstTimeDialogShown
                && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            container.addView(recordButton);
        }

        // The container is returned even when the button was not added, which leaves an empty slot
        // of the same size.
        return container;
    }

}
