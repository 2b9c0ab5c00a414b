/*
 * Fills a recordings folder on the shadow external storage, points the location preference at it
 * and opens the main activity with real services. The tests then check the list's order and
 * fields, playback through PlayerService's static getters, and the rename, delete and share
 * actions of the long-press manage mode on the real files. setUp waits 300 ms of service work so
 * the list is loaded before any test reads it.
 */
package dortera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import dortera.shared.PlayerService;
import dortera.shared.RecordingItem;
import hr.dortera.android.free.R;

/**
 * The recordings tab: the list, playback through the real PlayerService and the manage mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    /**
     * Used to date old.wav two days back, so it is not from today and sorts below new.mp4.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Application app;
    private File folder;
    private MainActivity activity;
    private PlayerFragment fragment;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = new File(Environment.getExternalStorageDirectory(), "Recordings");
        folder.mkdirs();
        recording("old.wav", System.currentTimeMillis() - 2 * DAY);
        recording("new.mp4", System.currentTimeMillis());
        // A non-audio file: the list's count of two shows it is left out, while the folder
        // listings in the later checks still include it.
        new File(folder, "notes.txt").createNewFile();
        // commit rather than apply, so the path is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_location_key), folder.getAbsolutePath()).commit();
        // Every media source reports a duration of 5000 ms, which the list shows as 00:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        AppHost.startServices();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is found by type; if no PlayerFragment is attached, the field stays null
        // and the tests that use it throw NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlayerFragment) fragment = (PlayerFragment) f;
        }
        list = activity.findViewById(R.id.MyistView);
        // Gives the services' threads time to load the folder before the list is read.
        AppHost.settle(300);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServices();
    }

    private File recording(String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2048 bytes, which the list shows as 2KB.
            out.write(new byte[2048]);
        }
        // The modification time is the date the list sorts by and labels.
        file.setLastModified(modified);
        return file;
    }

    private RecordingItem item(int position) {
        return (RecordingItem) list.getAdapter().getItem(position);
    }

    private ActionMode longPress(int position) throws Exception {
        // The list's own long-press step, as a touch reaches it.
        Method press = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
        // performLongPress is private in AbsListView, hence the call to setAccessible.
        press.setAccessible(true);
        // The position is passed as the item id as well, as the test's item clicks do.
        press.invoke(list, list.getChildAt(position), position, (long) position);
        // mMode is private; it holds the ActionMode the long press started, or null if none was
        // started.
        Field mode = PlayerFragment.class.getDeclaredField("mMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(fragment);
    }

    @Test
    public void listsRecordingsNewestFirstAndPlaysOne() throws Exception {
        // The count is two, not three, because notes.txt is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new.mp4", item(0).getName());
        assertEquals("old.wav", item(1).getName());
        assertEquals("2KB", item(1).getSize());
        assertEquals("00:05", item(1).getTime());
        assertTrue(item(0).getDate().startsWith("Today"));
        assertTrue(item(0).getIconResId() > 0);

        // Outside manage mode a click plays the item; position 1 is old.wav.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.settle(100);

        assertTrue(PlayerService.getPlaying());
        assertEquals("old.wav", ((TextView) activity.findViewById(R.id.textPlayingSong)).getText().toString());
        // The test expects a click on the now-playing bar to pause playback once the service's
        // thread has run.
        activity.findViewById(R.id.LayoutToClick).performClick();
        AppHost.settle(40);
        assertTrue(PlayerService.getPaused());
    }

    @Test
    public void aRecordingPlayedToItsEndIsRewoundAndTheNextLoadReleasesIt() throws Exception {
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHost.settle(100);
        // The player is captured now, so after the next load the test can see that this same
        // instance was released.
        MediaPlayer played = ReflectionHelpers.getField(AppHost.player, "mediaPlayer");
        // the playhead moved to just before the end of the 5 s recording
        new Messenger(AppHost.player.onBind(null)).send(Message.obtain(null, -22, 4950, 0));
        AppHost.settle(300);

        assertFalse(PlayerService.getPlaying());
        // The player is rewound to 0 rather than left at 4950 ms or at the end.
        assertEquals(0, played.getCurrentPosition());

        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.settle(100);
        // END is the state after release, so loading the next file released the old player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
    }

    @Test
    public void aDestroyedPlayerServiceIsStartedAgainWhenTheScreenReturns() throws Exception {
        // A second screen on top of the one from setUp; its pause and resume are what must start
        // the player again.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.stopServices();
        // getListenersForFlags is reached by reflection on the shadow TelephonyManager; an empty
        // result means no listener still follows call state after the destroy.
        Iterable<?> followingCalls = ReflectionHelpers.callInstanceMethod(shadowOf(app.getSystemService(TelephonyManager.class)),
                "getListenersForFlags", ReflectionHelpers.ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        assertFalse("a destroyed service still follows calls", followingCalls.iterator().hasNext());
        // Drains the queue of started services so that only starts caused by the resume are
        // counted below.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services the screens started before
        }
        screen.pause().resume();

        boolean playerStarted = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // Other services may start as well; only a start of PlayerService, matched by class
            // name, counts.
            playerStarted |= PlayerService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(playerStarted);
    }

    @Test
    public void aFileFromThisDayLastYearIsNotToday() throws Exception {
        // The same day of the year, one year back; for example, day 150 of this year becomes day
        // 150 of last year, which a check on the day of the year alone would call today.
        Calendar then = Calendar.getInstance();
        int today = then.get(Calendar.DAY_OF_YEAR);
        then.add(Calendar.YEAR, -1);
        then.set(Calendar.DAY_OF_YEAR, today);
        File file = recording("lastyear.wav", then.getTimeInMillis());

        assertFalse(fragment.getFileCeation(file, app).startsWith("Today"));
    }

    @Test
    public void renameFromTheManageModeRenamesTheFile() throws Exception {
        ActionMode mode = longPress(1);
        assertNotNull(mode);
        // The title counts the checked items, and one long press checks one.
        assertEquals("1 selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.rename, 0);
        // The rename dialog's view is its EditText; the new name is typed without an extension,
        // and the saved file keeps .wav.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle(0) is a single idle, enough for work the rename posts back to the main looper.
        AppHost.settle(0);

        // notes.txt is still there, so the rename touched only the selected file.
        assertEquals(Arrays.asList("meeting.wav", "new.mp4", "notes.txt"), sorted(folder.list()));
        assertEquals("meeting.wav", item(1).getName());
    }

    @Test
    public void deleteFromTheManageModeRemovesTheFiles() throws Exception {
        ActionMode mode = longPress(0);
        // In manage mode a click adds the item to the selection instead of playing it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("2 selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(0);

        // Both recordings are gone, the non-audio file remains, and the list is empty.
        assertEquals(Arrays.asList("notes.txt"), sorted(folder.list()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void shareSendsTheSelectedRecordingThroughTheFileProvider() throws Exception {
        ActionMode mode = longPress(1);
        mode.getMenu().performIdentifierAction(R.id.share, 0);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The stream is a content Uri from the FileProvider, not a file path; AppHost clears the
        // provider's cached roots so that this path points into this test's storage.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/Recordings/old.wav"));
    }

    /**
     * Sorts in place, because the order of File.list is not specified.
     */
    private static java.util.List<String> sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
