/*
 * Runs the recorder screen as a client of RecorderService. onCreate starts and binds the service,
 * and on connection it registers its own Messenger so that replies reach IncomingHandler. Button
 * presses read the service's static state, push preferences into the service when idle, and send
 * start, pause and stop codes. The handler updates the timer, the level bar and the record button
 * label. Errors come in two ways: as messages while the fragment is bound, or as flags in
 * statusPrefs that onResume reports once and clears.
 */
package dortera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import dortera.shared.RecorderService;
import dortera.shared.SaveOrDiscardDialog;
import hr.dortera.android.free.R;

/**
 * The recorder tab: the client of RecorderService. It pushes the recording preferences into the
 * service before a take, drives it with Messenger messages and shows the elapsed time and the
 * level the service reports.
 */
public class RecorderFragment extends Fragment {

    /**
     * These what codes are exchanged with RecorderService, so their values have to agree with the
     * codes it uses.
     */
    private static final int START_REC = -3;
    private static final int PAUSE_REC = -6;
    private static final int STOP_REC = -4;
    private static final int UPDATE_UI = -7;
    private static final int UPDATE_LEVEL_BAR = -8;
    private static final int UPDATE_TIME = -10;
    private static final int PLAYER_REFRESH_LIST_BACKUP = -14;
    /**
     * The two exception codes double as the values stored under their keys in statusPrefs, so
     * onResume compares the stored int with the code itself, not with 1.
     */
    private static final int FAIL_TO_PREPARE = -990;
    private static final int WHILERECIOEXCEPTION = -998;
    private static final int FILENOFINDEXCEPTION = -999;

    /**
     * Holds the pending-error flags and PATH_CHANGE_REC; the user's recording settings are read
     * from the default preferences instead.
     */
    private static final String PREFS_NAME = "hr.dortera.android.free;";
    public static final String PATH_CHANGE_REC = "PATH_CHANGE_REC";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every reply from the service is handled there.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; send checks it before
     * every call.
     */
    private Messenger service;
    /**
     * Keeps the result of bindService, so onDestroy unregisters and unbinds only when the bind was
     * accepted.
     */
    private boolean bound;
    private SharedPreferences statusPrefs;

    private TextView timerText;
    private ProgressBar levelBar;
    private Button recordButton;

    /**
     * Set when the stop button paused the take for the save dialog, so Cancel resumes it.
     */
    private boolean pausedForDialog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = new Messenger(binder);
            // register this client with the service
            Message msg = Message.obtain(null, -1);
            // replyTo is what the service uses to address this client's handler; without it no
            // updates come back.
            msg.replyTo = messenger;
            send(msg);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Later sends are dropped silently until the service connects again.
            service = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record_fragment, container, false);
        // The handler null-checks these views because service messages can arrive before the view
        // is created.
        timerText = (TextView) view.findViewById(R.id.textTimer);
        levelBar = (ProgressBar) view.findViewById(R.id.levelBar);
        recordButton = (Button) view.findViewById(R.id.buttonRecord);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordPressed();
            }
        });
        view.findViewById(R.id.buttonStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPressed();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        statusPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Starting the service as well as binding it keeps it running after the unbind in
        // onDestroy, so a take can outlive this fragment.
        context.startService(new Intent(context, RecorderService.class));
        bound = context.bindService(new Intent(context, RecorderService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors the service stored while no client was bound are reported once.
        if (statusPrefs.getInt("FC_STRING", 0) == 1) {
            toast(getString(R.string.seriveUnStop) + statusPrefs.getString("BACKUP_FILE_NAME", ""));
            statusPrefs.edit().putInt("FC_STRING", 0).apply();
        }
        if (statusPrefs.getInt("FileNotFoundException", 0) == FILENOFINDEXCEPTION) {
            toast(getString(R.string.fileNotFound));
            statusPrefs.edit().putInt("FileNotFoundException", 0).apply();
        }
        if (statusPrefs.getInt("FileIOException", 0) == WHILERECIOEXCEPTION) {
            toast(getString(R.string.storageacceserorr));
            statusPrefs.edit().putInt("FileIOException", 0).apply();
        }
        // The button label may be stale after the fragment was in the background, so it is
        // recomputed from the service's state.
        refreshButtons();
    }

    @Override
    public void onDestroy() {
        if (bound) {
            // unregister this client from the service; the service stops any take first
            Message msg = Message.obtain(null, -2);
            // The unregister message goes out before unbindService, while the service messenger is
            // still held.
            msg.replyTo = messenger;
            send(msg);
            getActivity().unbindService(connection);
            bound = false;
        }
        super.onDestroy();
    }

    /**
     * Idle starts a take, recording pauses it where the format can pause, paused resumes it.
     */
    private void recordPressed() {
        // Paused is checked first, so a paused take resumes via START_REC. A take in a format that
        // can't pause ignores the press. An idle service first gets the preferences, then
        // START_REC.
        if (RecorderService.isPaused()) {
            send(Message.obtain(null, START_REC));
        } else if (RecorderService.isRecording()) {
            if (RecorderService.isWavEnabled() || RecorderService.isMp3Enabled()) {
                send(Message.obtain(null, PAUSE_REC));
            }
        } else {
            setService();
            send(Message.obtain(null, START_REC));
        }
    }

    /**
     * A pausable take is paused while the save dialog is open; the others keep recording until
     * the choice stops them.
     */
    private void stopPressed() {
        if (!RecorderService.isRecording() && !RecorderService.isPaused()) {
            return;
        }
        // True only when this press itself paused the take. If the take was already paused, Cancel
        // leaves it paused; if it was recording as WAV, Cancel sends START_REC to resume it.
        pausedForDialog = RecorderService.isRecording() && (RecorderService.isWavEnabled() || RecorderService.isMp3Enabled());
        if (pausedForDialog) {
            send(Message.obtain(null, PAUSE_REC));
        }
        new SaveOrDiscardDialog().showSaveDialog(getActivity(), this, true);
    }

    /**
     * Called by SaveOrDiscardDialog with "Save", "Delete" or "Cancel".
     */
    public void handleAction(String action) {
        // Any string other than the two matched here, including Cancel, falls through to the
        // resume branch.
        if (action.equals("Save")) {
            send(Message.obtain(null, STOP_REC));
        } else if (action.equals("Delete")) {
            // The service deletes the file it stops when the alternative name is this sentinel.
            RecorderService.setAlternativeFileName("nogetsomoeq");
            send(Message.obtain(null, STOP_REC));
        } else if (pausedForDialog) {
            send(Message.obtain(null, START_REC));
        }
        // Cleared after every choice, so an earlier dialog can't cause a later resume.
        pausedForDialog = false;
    }

    /**
     * Pushes the recording preferences into the service. Called only while idle, since changing
     * the encoder mid-take would change how the take is stopped.
     */
    private void setService() {
        // Runs before START_REC in recordPressed, so the new take uses the current settings.
        RecorderService.applyPreferences(getActivity());

        // The directory is applied only when PATH_CHANGE_REC is set, and the flag is cleared so it
        // is applied once.
        if (statusPrefs.getBoolean(PATH_CHANGE_REC, false)) {
            // An unset location preference passes an empty string to setDirectory.
            RecorderService.setDirectory(PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString(getString(R.string.pref_location_key), ""));
            // commit writes synchronously, so the flag is cleared before the take starts and the
            // directory is not applied twice.
            statusPrefs.edit().putBoolean(PATH_CHANGE_REC, false).commit();
        }
    }

    private void send(Message msg) {
        // Until onServiceConnected the message is dropped; the buttons then do nothing.
        if (service != null) {
            try {
                service.send(msg);
            } catch (RemoteException e) {
                // A failed send is only logged, and the command is lost.
                e.printStackTrace();
            }
        }
    }

    private void refreshButtons() {
        if (recordButton != null) {
            // Shows pause only while isRecording is true and record otherwise, matching what
            // recordPressed will do next.
            recordButton.setText(RecorderService.isRecording() ? R.string.pause : R.string.record);
        }
    }

    private void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    refreshButtons();
                    break;
                case UPDATE_LEVEL_BAR:
                    // arg1 carries the level straight into the bar's progress, with no scaling
                    // here.
                    if (levelBar != null) levelBar.setProgress(msg.arg1);
                    refreshButtons();
                    break;
                case UPDATE_TIME:
                    // The reset carries no obj.
                    long seconds = msg.obj instanceof Long ? (Long) msg.obj : 0;
                    if (timerText != null) {
                        timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                    }
                    break;
                case PLAYER_REFRESH_LIST_BACKUP:
                    // Clearing FC_STRING here keeps onResume from showing the unstopped-service
                    // toast for a case already handled.
                    statusPrefs.edit().putInt("FC_STRING", 0).apply();
                    refreshButtons();
                    break;
                case FAIL_TO_PREPARE:
                    toast(getString(R.string.recorderNotReady));
                    break;
                case WHILERECIOEXCEPTION:
                    toast(getString(R.string.storageacceserorr));
                    // The stored flag is cleared because the error was just shown; otherwise
                    // onResume would report it again.
                    statusPrefs.edit().putInt("FileIOException", 0).apply();
                    break;
                case FILENOFINDEXCEPTION:
                    toast(getString(R.string.fileNotFound));
                    statusPrefs.edit().putInt("FileNotFoundException", 0).apply();
                    break;
                default:
                    // Codes not listed here go to Handler's default handling and have no effect on
                    // the screen.
                    super.handleMessage(msg);
            }
        }
    }
}
