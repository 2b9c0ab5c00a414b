/*
 * Plays one audio file through MediaPlayer as a service that is both bound and started: a bound
 * client drives it with Messenger message codes, and notification buttons send action intents that
 * arrive through onStartCommand. Playback state lives in static flags that other classes read,
 * plus an estimated position that a background thread advances from the wall clock and reports to
 * the client. That thread also notices when playback has ended and rewinds. Audio focus loss and a
 * ringing phone pause playback, and the notification with id 1 follows the playing, paused or
 * stopped state. The client registers its reply Messenger with -1 and loads a file with -17, which
 * is what gives the player a source before play.
 */
package dortera.shared;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.calldorado.optin.R;

import java.io.File;

import dortera.MainActivity;
import dortera.Util.NotificationChannelHelper;

/**
 * Listens for audio focus changes itself, so play() can pass this instance to requestAudioFocus
 * and the loss cases can abandon focus with it.
 */
public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so the getters below report state without a reference to the running instance;
     * onCreate sets this and onDestroy clears it.
     */
    private static boolean serviceRunning;
    private static boolean paused;
    private static boolean playing;                //is playback running right now
    /**
     * Set from outside through setFocusLost; the two focus loss cases pause only while it is true.
     */
    private static boolean focusLost = false;
    /**
     * Handler() with no looper binds to the thread that constructs the service, so every client
     * message is handled on that thread, while the progress thread reads and writes the same
     * fields concurrently.
     */
    final Messenger incomingMessenger = new Messenger(new IncomingHandler());
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private NotificationManager notificationManager;
    /**
     * Length in milliseconds of the loaded file, taken in the -17 load; the progress thread treats
     * reaching it as the end.
     */
    private int duration;
    /**
     * An estimate from the wall clock kept by the progress thread, not a value read back from the
     * player; seek (-22) sets it while paused so the next play resumes from it.
     */
    private int playPosition = 0;               //Int that monitors play position[millis]
    /**
     * Created without a data source; the -17 load replaces it, and it becomes null after onDestroy
     * or a load of a missing file.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Thread playbackThread;
    /**
     * Wall-clock time in milliseconds at which position 0 would have played, so position = now -
     * playbackStartTime.
     */
    private double playbackStartTime;
    /**
     * Reply channel of the bound client, set by -1 and cleared by -2; sends are skipped while it
     * is null except in the -17 load.
     */
    private Messenger clientMessenger;

    public static boolean getServiceRunning() {
        return serviceRunning;
    }

    public static boolean getPlaying() {
        return playing;
    }

    public static boolean getPaused() {
        return paused;
    }

    /**
     * Lets another component decide whether AUDIOFOCUS_LOSS and AUDIOFOCUS_LOSS_TRANSIENT may
     * pause playback; the ducking case ignores it.
     */
    public static void setFocusLost(boolean focusLost) {
        PlayerService.focusLost = focusLost;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("share.PlayerService", "onBind()");
        // Clients never get a direct reference to the service; all control goes through messages
        // to IncomingHandler.
        return incomingMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("share.PlayerService", "onUnbind()");

        // Returning true asks the system to call onRebind when a client binds again after every
        // client has unbound.
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                try {
                    // Restores full volume after a duck; nothing is resumed here, since the loss
                    // cases pause and only play() restarts.
                    if (this.mediaPlayer != null && this.mediaPlayer.isPlaying())
                        this.mediaPlayer.setVolume(1.0f, 1.0f);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                try {
                    // Ducks to 10% volume instead of pausing; the AUDIOFOCUS_GAIN case restores
                    // it.
                    if (this.mediaPlayer.isPlaying())
                        this.mediaPlayer.setVolume(0.1f, 0.1f);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss is ignored unless focusLost was set; when it acts, the client
                // is told arg1 0 even if nothing was playing.
                if (focusLost) {
                    boolean hasPlayer = mediaPlayer == null ? false : true;
                    if ((playing) & (hasPlayer)) {
                        pause();
                    }
                    //Send to ACTIVITY to update UI
                    sendStateToClient(0);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // Unlike the transient case, focus is also abandoned, so the next play() must
                // request it again, which it does at its start.
                if ((focusLost) & (playing)) {
                    if (mediaPlayer != null) {
                        pause();
                    }
                    audioManager.abandonAudioFocus(this);

                    //Send to ACTIVITY to update UI
                    sendStateToClient(0);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests focus, starts the player, starts the progress thread and, if
     * RecorderService.notificationEnabled, posts the playing notification; if the player cannot
     * start, it resets everything to a stopped state and reports arg1 1.
     */
    private void play() {
        Log.d("share.PlayerService", "Play()");
        // Drops only the reference; an earlier progress thread keeps running until its isPlaying
        // loop ends on its own.
        playbackThread = null;
        paused = false;
        // Focus is requested before start so focus callbacks reach this service during playback;
        // the returned result is not used.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            // IllegalStateException comes from a player state that does not allow start;
            // NullPointerException from a player left null by a failed load or by onDestroy.
            mediaPlayer.start();
            playing = true;
            // Started only after playing is true, because the thread's end check reads playing
            // once the player stops.
            startProgressThread();
            if (RecorderService.notificationEnabled) updateNotification();
        } catch (IllegalStateException ex) {
            Log.d("share.PlayerService", "Play()   IllegalStateException");
            ex.printStackTrace();
            // Failure path: remove notification 1, report stopped (1), rewind the estimate and
            // give focus back so another app can play.
            if (notificationManager != null) notificationManager.cancel(1);
            sendStateToClient(1);
            playPosition = 0;
            audioManager.abandonAudioFocus(this);
            paused = false;
            playing = false;
        } catch (NullPointerException nullEx) {
            // Same reset as the IllegalStateException path, taken when mediaPlayer is null.
            Log.d("share.PlayerService", "Play()  NullPointerException");
            nullEx.printStackTrace();
            if (notificationManager != null) notificationManager.cancel(1);
            sendStateToClient(1);
            playPosition = 0;
            audioManager.abandonAudioFocus(this);
            paused = false;
            playing = false;
        }
    }

    /**
     * The outer catch handles a null player and the inner one a player in a state where pause is
     * not allowed; both can report stopped (1) to the client.
     */
    private void pause() {
        try {
            try {
                // paused must be true before the player stops, so the progress thread, which exits
                // as soon as isPlaying turns false, does not mistake the pause for the end and
                // rewind.
                paused = true;
                mediaPlayer.pause();
                // Cleared only after pause succeeds, so the catch below sees playing still true
                // when the player was actually playing.
                playing = false;
                if (RecorderService.notificationEnabled) updateNotification();

            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                // With playing already false the failed pause means there is no usable playback,
                // so the state is reset as stopped.
                if (!playing) {
                    if (notificationManager != null) notificationManager.cancel(1);
                    sendStateToClient(1);
                    playPosition = 0;
                }
            }
        } catch (NullPointerException nullEx) {
            sendStateToClient(1);
            if (notificationManager != null) notificationManager.cancel(1);
            sendStateToClient(1);
            playPosition = 0;
        }
    }

    /**
     * Pauses and seeks to 0 instead of calling MediaPlayer.stop, which would leave a player that
     * must be prepared again before play() could start it.
     */
    private void stop() {
        try {
            // Set first for the same reason as in pause(): it keeps the progress thread from
            // sending -21 for this stop.
            paused = true;
            if (mediaPlayer != null) {
                playPosition = 0;
                mediaPlayer.pause();
                playing = false;
                mediaPlayer.seekTo(0);
                sendStateToClient(1);
                // Unlike play and pause this ignores RecorderService.notificationEnabled; with
                // paused true and playing false it builds the paused notification, choosing the
                // stopped variant when the player reports position 0.
                updateNotification();

            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            if (notificationManager != null) notificationManager.cancel(1);
            sendStateToClient(1);
            playPosition = 0;
        }
    }

    /**
     * Runs until the player stops, sending the estimated position as -19 about every 10 ms, then
     * decides whether playback ended by itself.
     */
    private void startProgressThread() {
        // Create a new progress update Thread
        playbackThread = new Thread(new Runnable() {
            public void run() {
                // Computed inside the thread from the current estimate. Example: resuming at
                // playPosition 5000 with the clock at 100000 gives 95000.
                playbackStartTime = System.currentTimeMillis() - playPosition;
                try {
                    boolean reachedEnd = false;
                    // Ends as soon as the player stops for any reason: pause, stop, end of file or
                    // a release.
                    while (mediaPlayer.isPlaying()) {
                        double now = System.currentTimeMillis();
                        // Continuing the example, at clock 101000 the estimate is 101000 - 95000 =
                        // 6000 ms.
                        playPosition = (int) (now - playbackStartTime);
                        try {
                            // -19: current playback time
                            if(clientMessenger!=null) clientMessenger.send(Message.obtain(null, -19, playPosition, 0));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        try {
                            // A sleep of about 10 ms gives up to about 100 position messages a
                            // second.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // With duration 30000 and start 95000 the loop breaks at clock 125000,
                        // when the estimate first reaches 30000.
                        if (playPosition >= duration) {
                            reachedEnd = true;
                            break;
                        }
                    }
                    //end reached, or stopped without stop or pause
                    if (reachedEnd | ((playing) & (!mediaPlayer.isPlaying())) & (!paused)) {
                        // Rewound, so the next play starts where the shown progress does.
                        if (mediaPlayer != null) {
                            // The rewind ensures the next play starts at 0, matching the reset
                            // estimate.
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(0);
                        }
                        playing = false;
                        paused = false;
                        playPosition = 0;
                        // Removes the notification instead of showing the stopped variant used by
                        // stop().
                        notificationManager.cancel(1);
                        Log.e("Player_Service_Log", "Stop itself Update UI");

                        try {
                            // -21: playback stopped by itself
                            if(clientMessenger!=null) clientMessenger.send(Message.obtain(null, -21, duration, 0));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (NullPointerException nullEx) {
                    // A player released or nulled by -17 or onDestroy while the loop runs ends up
                    // here, and the thread simply ends.
                    nullEx.printStackTrace();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }

            }
        });
        playbackThread.start();
    }


    /**
     * Only on API 26 and up; it uses id 1, the same id that updateNotification posts and that the
     * stop paths cancel, so they all act on this one notification.
     */
    private void promoteToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(getApplicationContext(), 99, notificationIntent, 0);

            // Requested here with default importance, while the playback notifications request
            // high importance for the same channel name.
            NotificationChannelHelper.createChannel("Player service", NotificationManager.IMPORTANCE_DEFAULT, PlayerService.this);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "PLAYER_SERVICE_CHANNEL_ID");
            Notification notification = notificationBuilder.setContentIntent(pendingIntent)
                    .setChannelId("PLAYER_SERVICE_CHANNEL_ID")
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.app_name) + " is running")
                    .setSmallIcon(getApplicationContext().getApplicationInfo().icon)
                    .build();
            startForeground(1, notification);
        }
    }

    @Override
    public void onCreate() {
        // Promoted first, before any other setup in onCreate.
        promoteToForeground();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        serviceRunning = true;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Only the ringing state is handled; the call ending does not resume playback.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    if (playing) {
                        pause();
                        try {
                            // Sends -23 with arg1 0 directly, the same message
                            // sendStateToClient(0) would send.
                            if(clientMessenger!=null) clientMessenger.send(Message.obtain(null, -23, 0, 0));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        // Registered for the life of the service; onDestroy unregisters it with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        promoteToForeground();
        // A sticky restart can deliver a null intent, which handleIntent ignores.
        handleIntent(intent);
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Releasing the player while the progress thread runs makes its next isPlaying call fail,
        // which that thread catches.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        notificationManager.cancel(1);
        playing = false;
        paused = false;
        playPosition = 0;
        playbackThread = null;
        serviceRunning = false;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private PhoneStateListener phoneStateListener;

    /**
     * Content tap opens the activity, with pause and stop buttons; each is a service intent that
     * returns through onStartCommand to handleIntent. All use request code 0, but their differing
     * actions keep them distinct PendingIntents.
     */
    private Notification buildPlayingNotification() {
        Log.d("share.PlayerService", "NotificationRecordingWithAction_Play: ");

        Intent resumeIntent = new Intent(this, PlayerService.class); // button Resume
        resumeIntent.setAction("RESUME_ACTIVITY_STRING");
        PendingIntent resumePending = PendingIntent.getService(this, 0, resumeIntent, 0);

        Intent stopIntent = new Intent(this, PlayerService.class);  //button stop
        stopIntent.setAction("STOP_REC_STRING");
        PendingIntent stopPending = PendingIntent.getService(this, 0, stopIntent, 0);

        Intent pauseIntent = new Intent(this, PlayerService.class); //button pause
        pauseIntent.setAction("PAUSE_REC_STRING");
        PendingIntent pausePending = PendingIntent.getService(this, 0, pauseIntent, 0);
        Notification notification;

        // On API 26 and up priority comes from the channel, so only the older path sets
        // PRIORITY_HIGH.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannelHelper.createChannel("Player service", NotificationManager.IMPORTANCE_HIGH, this);
            NotificationCompat.Builder notificationBuider = new NotificationCompat.Builder(this, "PLAYER_SERVICE_CHANNEL_ID");

            notificationBuider
                    .setSmallIcon(hr.dortera.android.free.R.drawable.play_notif_top)
                    .setAutoCancel(false)
                    .setContentIntent(resumePending)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.playerplaying))
                    .setTicker(getResources().getString(hr.dortera.android.free.R.string.playertitleplaying))
                    .setWhen(0L)
                    .addAction(hr.dortera.android.free.R.drawable.pause_notification, getResources().getString(hr.dortera.android.free.R.string.pause), pausePending)
                    .addAction(hr.dortera.android.free.R.drawable.stop_notification, getResources().getString(hr.dortera.android.free.R.string.stop), stopPending)
                    .setChannelId("PLAYER_SERVICE_CHANNEL_ID");
            notification = notificationBuider.build();

        } else {
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(hr.dortera.android.free.R.drawable.play_notif_top)
                    .setAutoCancel(false)
                    .setContentIntent(resumePending)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.playerplaying))
                    .setTicker(getResources().getString(hr.dortera.android.free.R.string.playertitleplaying))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(0L)
                    .addAction(hr.dortera.android.free.R.drawable.pause_notification, getResources().getString(hr.dortera.android.free.R.string.pause), pausePending)
                    .addAction(hr.dortera.android.free.R.drawable.stop_notification, getResources().getString(hr.dortera.android.free.R.string.stop), stopPending)
                    .build();
        }
        return notification;
    }

    /**
     * With stop true it shows the stopped icon and text and offers only play; otherwise it shows
     * the pause icon and text with both play and stop buttons.
     */
    private Notification buildPausedNotification(boolean stop) {
        Log.d("share.PlayerService", "NotificationRecordingWithAction_Pause: ");
        Intent resumeIntent = new Intent(this, PlayerService.class); // button Resume
        resumeIntent.setAction("RESUME_ACTIVITY_STRING");
        PendingIntent resumePending = PendingIntent.getService(this, 0, resumeIntent, 0);

        Intent playIntent = new Intent(this, PlayerService.class);  //button play
        playIntent.setAction("START_REC_STRING");
        PendingIntent playPending = PendingIntent.getService(this, 0, playIntent, 0);

        Intent stopIntent = new Intent(this, PlayerService.class);  //button stop
        stopIntent.setAction("STOP_REC_STRING");
        PendingIntent stopPending = PendingIntent.getService(this, 0, stopIntent, 0);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannelHelper.createChannel("Player service", NotificationManager.IMPORTANCE_HIGH, this);
            NotificationCompat.Builder notificationBuider = new NotificationCompat.Builder(this, "PLAYER_SERVICE_CHANNEL_ID");

            notificationBuider
                    .setAutoCancel(false)
                    .setContentIntent(resumePending)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setTicker(getResources().getString(hr.dortera.android.free.R.string.playertitlepause))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .addAction(hr.dortera.android.free.R.drawable.play, getResources().getString(hr.dortera.android.free.R.string.play), playPending)
                    .setChannelId("PLAYER_SERVICE_CHANNEL_ID")
                    .setWhen(0L);
            // Same choice as the pre-26 branch below; the builders differ only in the channel.
            if (stop) notificationBuider
                    .setSmallIcon(hr.dortera.android.free.R.drawable.stop_notification)
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.player_stopped));
            else notificationBuider
                    .setSmallIcon(hr.dortera.android.free.R.drawable.pause_notif_top)
                    .addAction(hr.dortera.android.free.R.drawable.stop_notification, getResources().getString(hr.dortera.android.free.R.string.stop), stopPending)
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.playerpause));
            notification = notificationBuider.build();

        } else {
            NotificationCompat.Builder notificationBuider = new NotificationCompat.Builder(this);
            notificationBuider
                    .setAutoCancel(false)
                    .setContentIntent(resumePending)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setTicker(getResources().getString(hr.dortera.android.free.R.string.playertitlepause))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(0L)
                    .addAction(hr.dortera.android.free.R.drawable.play, getResources().getString(hr.dortera.android.free.R.string.play), playPending);
            if (stop) notificationBuider
                    .setSmallIcon(hr.dortera.android.free.R.drawable.stop_notification)
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.player_stopped));
            else notificationBuider
                    .setSmallIcon(hr.dortera.android.free.R.drawable.pause_notif_top)
                    .addAction(hr.dortera.android.free.R.drawable.stop_notification, getResources().getString(hr.dortera.android.free.R.string.stop), stopPending)
                    .setContentText(getResources().getString(hr.dortera.android.free.R.string.playerpause));
            notification = notificationBuider.build();
        }
        return notification;
    }

    /**
     * Sends -23 with the state in arg1: the shown callers pass 0 after play or pause changes and 1
     * after a stop or a failed play, pause or stop.
     */
    private void sendStateToClient(int state){
        try {
            if(clientMessenger!=null) clientMessenger.send(Message.obtain(null, -23, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * playing takes precedence over paused. FLAG_ONGOING_EVENT is set, and the
     * playing notification gets only that flag, while the paused one keeps its other flags. The
     * paused notification is also re-posted through startForeground under the same id 1. With
     * neither flag set, the notification is removed.
     */
    private void updateNotification() {
        // Reads the static flags once, so both branches decide on the same pair of values.
        boolean isPlaying = playing;
        boolean isPaused = paused;
        Notification notification;
        if (isPlaying | isPaused) {
            if (isPlaying) {
                Log.d("share.PlayerService", "notificationSetter: isPlaying");
                notification = buildPlayingNotification();
                notification.flags = Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(1, notification);
            } else if (isPaused) {
                Log.d("share.PlayerService", "notificationSetter: isPause");
                // After stop() has sought to 0 the player reports position 0, so the stopped
                // variant is built; a pause mid-file builds the paused one.
                notification = buildPausedNotification(mediaPlayer.getCurrentPosition() == 0);
                notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(1, notification);
                startForeground(1, notification);
            }
        } else {
            // Reached when neither flag is set, such as after a failed play has reset them.
            if (notificationManager != null) notificationManager.cancel(1);
        }
    }

    /**
     * Maps notification button actions to the same play, pause and stop methods the Messenger
     * uses; an intent without an action does nothing.
     */
    private void handleIntent(Intent intent) {
        Log.d("share.PlayerService", "notificationReceiver: ");
        if (intent != null) {
            try {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("START_REC_STRING")) {
                        // Guards against starting a second progress thread over one already
                        // running; the client is told 0 either way.
                        if (!playing) play();
                        sendStateToClient(0);
                    }
                    if (intent.getAction().equals("PAUSE_REC_STRING")) {
                        // Skipped when already paused, but 0 is still reported.
                        if (!paused) pause();
                        sendStateToClient(0);
                    }
                    if (intent.getAction().equals("STOP_REC_STRING")) {
                        // stop() reports its own state (1), so no message is sent here.
                        stop();
                    }

                    if (intent.getAction().equals("RESUME_ACTIVITY_STRING")) {
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                        // context.
                        Intent activityIntent = new Intent(PlayerService.this, MainActivity.class);
                        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(activityIntent);
                    }
                }
            } catch (NullPointerException nullEx) {
                nullEx.printStackTrace();
            }
        }
    }

    /**
     * Dispatches client message codes; -1 and -17 must precede playback for replies and a loaded
     * file to exist.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: // client binds
                    // Later messages such as -19, -20, -21 and -23 go to this Messenger.
                    clientMessenger = msg.replyTo;
                    Log.e("Player_Service_Log", "Player bind with PService");
                    break;
                case -15: // play
                    play();
                    break;
                case -16: // pause
                    pause();
                    break;
                case -18: // stop
                    stop();
                    break;
                case -22: // move playhead to arg1
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(msg.arg1);
                        if (mediaPlayer.isPlaying()) {
                            // Shifts the clock base so the running thread's estimate jumps to
                            // arg1. Example: arg1 12000 at clock 200000 gives a base of 188000.
                            playbackStartTime = System.currentTimeMillis() - msg.arg1;
                        } else {
                            // While not playing, the value is stored so the next progress thread
                            // bases its clock on it.
                            playPosition = msg.arg1;
                        }
                    }
                    break;
                case -17: // load the file given in the message data
                    // Flags are cleared first, so a progress thread still running on the old
                    // player sees it as neither playing nor paused.
                    playing = false;
                    paused = false;
                    if (mediaPlayer != null) {
                        playbackThread = null;
                        mediaPlayer.release();
                    }
                    Bundle dataBundle = msg.getData();
                    File file = new File(dataBundle.getString("RESET_PLAY_STRING_PATH"));
                    if (file.exists()) {
                        try {
                            try {
                                // The file is exposed through the app's FileProvider with
                                // authority package name plus ".fileprovider".
                                Uri uri = FileProvider.getUriForFile(PlayerService.this, (PlayerService.this).getPackageName() + ".fileprovider", file);
                                // MediaPlayer.create returns a prepared player, or null on
                                // failure, in which case the next line throws and the catch below
                                // leaves mediaPlayer null.
                                mediaPlayer = MediaPlayer.create(PlayerService.this, uri);

                                duration = mediaPlayer.getDuration();
                                Bundle bundle = new Bundle();
                                bundle.putInt("SEEKERMAX", mediaPlayer.getDuration());
                                // -20: duration update, arg1 1 = file loaded
                                Message reply = Message.obtain(null, -20, 1, 0);
                                reply.setData(bundle);
                                clientMessenger.send(reply);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } catch (NullPointerException nullEx) {
                            nullEx.printStackTrace();
                        }

                        // New files always start at position 0.
                        playPosition = 0;
                    } else {
                        try {
                            //MEssage da je error
                            clientMessenger.send(Message.obtain(null, -20, 0, 0));
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // A null player sends later play, pause or stop calls into their
                        // null-pointer paths.
                        mediaPlayer = null;
                        playing = false;
                        paused = false;
                        if (playbackThread != null) {
                            playbackThread = null;
                        }

                    }
                    break;
                case -2: // client unbinds
                    // stop() runs before the Messenger is dropped, so its -23 reply still reaches
                    // the client.
                    stop();
                    clientMessenger = null;
                    Log.e("Player_Service_Log", "Player unbind with PService");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
