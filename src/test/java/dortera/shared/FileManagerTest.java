/*
 * Drives the recordings-folder chooser end to end. open() reaches it the way a user does: it
 * clicks the location preference in RecordingsSettings and launches FileManager with the intent
 * that click started. The tests then pick or create folders through the chooser's list, buttons
 * and confirmation dialogs, and find rows by their label with row(). The first test also checks
 * that MainActivity lists the chosen folder and records into it while the services started by
 * AppHost keep running. tearDown stops those services after every test.
 */
package dortera.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import dortera.AppHost;
import dortera.MainActivity;
import hr.dortera.android.free.R;

/**
 * The recordings-folder chooser, opened from the recording settings.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private File root;

    @Before
    public void setUp() {
        // External storage must read as mounted for root to be usable. Every MediaPlayer source
        // gets a 1000 ms duration with no preparation delay, so any media the app opens prepares
        // instead of failing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServices();
    }

    private FileManager open() {
        RecordingsSettings screen = Robolectric.buildActivity(RecordingsSettings.class).setup().get();
        SettingsActivityTest.click(screen, RecordingsSettings.locationPreference);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(FileManager.class, chooser).setup().get();
    }

    /**
     * Binds each adapter row afresh, with no view to reuse, and compares its file-name label
     * exactly. A result of -1 means no row has that name, which the delete test relies on.
     */
    private static int row(FileManager chooser, String name) {
        ListView list = chooser.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFileName);
            if (label.getText().toString().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void chosenFolderIsSavedListedAndRecordedInto() throws Exception {
        // Memos already holds one take, so the later count of 2 shows that exactly one new file
        // was written there. The saved location points to a different folder beforehand, so the
        // change can be observed.
        File memos = new File(root, "Memos");
        memos.mkdirs();
        new File(memos, "take.wav").createNewFile();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_location_key),
                new File(root, "Recordings").getAbsolutePath()).commit();
        // The recorder already runs with the old folder.
        AppHost.startServices();

        FileManager chooser = open();
        ListView list = chooser.findViewById(R.id.listView);
        list.performItemClick(null, row(chooser, "Memos"), 0);
        chooser.findViewById(R.id.imageButtonSelect).performClick();
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(chooser.isFinishing());
        assertEquals(memos.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(chooser)
                .getString(chooser.getString(R.string.pref_location_key), ""));
        assertEquals(memos.getAbsolutePath(), RecordingsSettings.locationPreference.getSummary().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recordings = main.findViewById(R.id.MyistView);
        // The recordings list fills asynchronously, so the loop settles in 20 ms steps, at most
        // 100 times, until the adapter has a row.
        for (int i = 0; i < 100 && recordings.getAdapter().getCount() == 0; i++) {
            AppHost.settle(20);
        }
        assertEquals("take.wav", ((RecordingItem) recordings.getAdapter().getItem(0)).getName());

        // Records, stops and chooses save-and-stop in the dialog. The settles give the recorder
        // time to write and close the new file in Memos.
        main.findViewById(R.id.buttonRecord).performClick();
        AppHost.settle(100);
        main.findViewById(R.id.buttonStop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.saveandstop).performClick();
        AppHost.settle(300);
        assertEquals(2, memos.list().length);
    }

    @Test
    public void createsAFolderAndDeletesItByLongPress() {
        FileManager chooser = open();
        chooser.findViewById(R.id.imageButtonCreate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Interviews");
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        // The test expects the new folder directly under the external-storage root.
        File created = new File(root, "Interviews");
        assertTrue(created.isDirectory());

        ListView list = chooser.findViewById(R.id.listView);
        int position = row(chooser, "Interviews");
        // The listener is called directly with a null view. The long press opens a confirmation
        // whose positive button removes both the folder on disk and its row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(created.exists());
        assertEquals(-1, row(chooser, "Interviews"));
    }
}
