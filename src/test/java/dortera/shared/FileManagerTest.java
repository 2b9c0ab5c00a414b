package dortera.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private FileManager open() {
        RecordingsSettings screen = Robolectric.buildActivity(RecordingsSettings.class).setup().get();
        SettingsActivityTest.click(screen, RecordingsSettings.locationPreference);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(FileManager.class, chooser).setup().get();
    }

    private static int row(FileManager chooser, String name) {
        ListView list = chooser.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFileName);
            if (label.getText().toString().equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void chosenFolderIsSavedAndTheRecordingsTabListsIt() throws Exception {
        File memos = new File(root, "Memos");
        memos.mkdirs();
        new File(memos, "take.wav").createNewFile();

        FileManager chooser = open();
        ListView list = chooser.findViewById(R.id.listView);
        list.performItemClick(null, row(chooser, "Memos"), 0);
        chooser.findViewById(R.id.imageButtonSelect).performClick();
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(chooser.isFinishing());
        assertEquals(memos.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(chooser)
                .getString(chooser.getString(R.string.pref_location_key), ""));
        assertEquals(memos.getAbsolutePath(), RecordingsSettings.locationPreference.getSummary().toString());

        AppHost.startServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recordings = main.findViewById(R.id.MyistView);
        for (int i = 0; i < 100 && recordings.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("take.wav", ((RecordingItem) recordings.getAdapter().getItem(0)).getName());
    }

    @Test
    public void createsAFolderAndDeletesItByLongPress() {
        FileManager chooser = open();
        chooser.findViewById(R.id.imageButtonCreate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("Interviews");
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        File created = new File(root, "Interviews");
        assertTrue(created.isDirectory());

        ListView list = chooser.findViewById(R.id.listView);
        int position = row(chooser, "Interviews");
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        SettingsActivityTest.press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(created.exists());
        assertEquals(-1, row(chooser, "Interviews"));
    }
}
