/*
 * Plays one audio file at a time with MediaPlayer inside an Android Service. Commands reach it two
 * ways: as Messages from a bound client (register, load a file, play, pause, stop, seek) and as
 * intents from notification buttons. The client must send MSG_REGISTER_PLAYER so the service has a
 * reply Messenger for SERVICE_READY, UI_UPDATE, UI_UPDATE_STOP and REFRESH, and RESET_PLAY must
 * load a file before PLAY can start. While playing, a background thread measures elapsed time by
 * wall clock and reports it. The static isPlaying/isPause flags and counter are shared by the
 * handler, that thread, the audio-focus callback and the call-state listener.
 */
package hr.dortera.android.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import androidx.core.app.NotificationCompat;

import dortera.MainActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener
{

    private static final String LOG_TAG = "Player_Service_Log";
    private static final String TAG = "PlayerService";

    /**
     * Bundle keys: the file path arrives under RESET_PLAY_STRING_PATH in a RESET_PLAY message, and
     * the loaded duration goes back under SEEKERMAX in SERVICE_READY.
     */
    private static final String RESET_PLAY_STRING_PATH = "RESET_PLAY_STRING_PATH";
    private static final String SEEKERMAX = "SEEKERMAX";

    /**
     * Static so other components can read them through the getters below; both false means stopped
     * or idle.
     */
    private static boolean isRunning = false;
    private static boolean isPlaying = false;
    private static boolean isPause = false;

    /**
     * Set through SetPauseForOther; the two focus-loss cases pause playback only while this is
     * true.
     */
    private static boolean isOtherPlayingSet = false;

    /**
     * Message codes shared with the client, so its values must match these numbers.
     */
    public static final int MSG_REGISTER_PLAYER = -1;
    public static final int MSG_UNREGISTER_PLAYER = -2;

    /**
     * Notification actions; these come back as intents to onStartCommand, which dispatches them in
     * notificationReceiver.
     */
    private static final String PAUSE_STRING = "PAUSE_REC_STRING";
    private static final String START_STRING = "START_REC_STRING";
    private static final String RESUME_ACTIVITY_STRING = "RESUME_ACTIVITY_STRING";
    private static final String STOP_STRING = "STOP_REC_STRING";
    /**
     * PLAY, PAUSE, RESET_PLAY, STOP and USER_PROGRESS arrive from the client; UI_UPDATE,
     * SERVICE_READY, UI_UPDATE_STOP and REFRESH are sent to it.
     */
    private static final int PLAY = -15;
    private static final int PAUSE = -16;
    private static final int RESET_PLAY = -17;
    private static final int STOP = -18;
    private static final int UI_UPDATE = -19;
    private static final int SERVICE_READY = -20;
    private static final int UI_UPDATE_STOP = -21;
    private static final int USER_PROGRESS = -22;
    private static final int REFRESH = -23;


    private NotificationManager pNotification;

    private TelephonyManager telephonyManagerPlayerService;

    /**
     * Playback position in ms, written by the tick thread each pass; before a Play it holds the
     * position to resume from, which the thread turns into currentTime.
     */
    private int counter = 0;

    private Thread pThread;

    /**
     * Wall-clock time at which playback would have started from position 0, so position = now -
     * currentTime; resuming at counter 3000 when now is 100000 gives 97000, and at 100500 the tick
     * reports 3500.
     */
    private double currentTime;

    /**
     * Reply Messenger taken from MSG_REGISTER_PLAYER; null before registration and after
     * MSG_UNREGISTER_PLAYER.
     */
    private Messenger Client;

    /**
     * Length in ms of the loaded file; the tick thread ends playback once counter reaches it.
     */
    private int Duration;

    private AudioManager audioManager;

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the Looper of
     * the thread that constructs the service.
     */
    final Messenger pMessenger = new Messenger(new IncomingHandler());

    /**
     * Starts as an unprepared player; RESET_PLAY replaces it, and it becomes null when the
     * requested file does not exist.
     */
    private MediaPlayer player = new MediaPlayer();

    public static boolean IsServiceRunning() {
        return isRunning;
    }

    public static boolean IsPlaying() {
        return isPlaying;
    }

    public static boolean IsPause() {
        return isPause;
    }

    public static void SetPauseForOther(boolean inBoolean){
        isOtherPlayingSet = inBoolean;
    }

    /**
     * Clients talk to the service only through this Messenger's binder, so every bound command
     * goes through IncomingHandler.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return pMessenger.getBinder();
    }

    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Loads a new file: releases the current player, then creates one from the path in
                // the message's bundle.
                case RESET_PLAY:
                    isPlaying = false;
                    isPause = false;
                    if(player != null) {
                        // Dropping the reference does not stop a running tick thread; it leaves
                        // its loop once the released player throws, which the loop catches.
                        pThread = null;
                        player.release();

                    }
                    Bundle inData = msg.getData();
                    final File TempFile = new File(inData.getString(RESET_PLAY_STRING_PATH));
                    if(TempFile.exists()){
                        try{
                            try{
                                // MediaPlayer.create returns a prepared player or null; if it is
                                // null, getDuration throws a NullPointerException that the outer
                                // catch swallows, and no SERVICE_READY is sent.
                                player = MediaPlayer.create(PlayerService.this, Uri.fromFile(TempFile));
                                Duration = player.getDuration();
                                Bundle tempBundle = new Bundle();
                                tempBundle.putInt(SEEKERMAX, player.getDuration());
                                // arg1 1 tells the client the load succeeded; the bundle carries
                                // the duration so the client can size its seek bar.
                                Message msg_1 = Message.obtain(null, SERVICE_READY, 1, 0);
                                msg_1.setData(tempBundle);
                                Client.send(msg_1);
                            }catch(RemoteException e1){
                                e1.printStackTrace();
                            }
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }
                        // Resets the position so the next Play starts timing from 0.
                        counter = 0;
                    }else{
                        try{
                            // arg1 0 tells the client the file was missing; with player null, a
                            // later Play takes its NullPointerException path.
                            Client.send(Message.obtain(null, SERVICE_READY, 0, 0));
                        }catch(RemoteException e1){
                            e1.printStackTrace();
                        }
                        player = null;
                        isPlaying = false;
                        isPause = false;
                        if(pThread != null){
                            pThread = null;
                        }

                    }

                    break;

                case  PLAY:
                    Play();
                    break;
                case PAUSE:
                    Pause();
                    break;
                case STOP:
                    Stop();
                    break;

                // arg1 is the target position in ms. While playing, currentTime is shifted so the
                // running tick thread continues from the new point: seeking to 20000 at now 500000
                // sets currentTime 480000. While not playing, the target is stored in counter for
                // the next Play.
                case USER_PROGRESS:
                    if(player != null){
                        player.seekTo(msg.arg1);
                        if(player.isPlaying()){
                            currentTime = System.currentTimeMillis() - msg.arg1;
                        }else{
                            counter = msg.arg1;
                        }
                    }
                    break;

                case MSG_REGISTER_PLAYER:

                    Client = msg.replyTo;

                    Log.e(LOG_TAG, "Player bind with PService");
                    break;
                case MSG_UNREGISTER_PLAYER:

                    // Stop runs while Client is still set, so its REFRESH reaches the client
                    // before the reference is dropped.
                    Stop();
                    Client = null;

                    Log.e(LOG_TAG, "Player unbind with PService");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Reacts to focus changes from the request made in Play. A transient loss pauses and refreshes
     * only when isOtherPlayingSet is true. A permanent loss also requires isPlaying and gives
     * focus up. Ducking lowers the volume to 0.1, and regaining focus restores 1.0. A null or
     * released player is caught and only logged.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if(isOtherPlayingSet) {
                    if (player != null & isPlaying) {
                        Pause();
                    }
                    refreshUi( 0);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:

                if(isOtherPlayingSet & isPlaying) {

                    if (player != null) {
                        Pause();
                    }
                    audioManager.abandonAudioFocus(this);
                    refreshUi( 0);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                try{
                    try{
                        if (player.isPlaying()) {
                            player.setVolume(0.1f, 0.1f);
                        }
                    }catch(IllegalStateException e1){
                        e1.printStackTrace();
                    }
                }catch(NullPointerException e){
                    e.printStackTrace();
                }

                break;
            case AudioManager.AUDIOFOCUS_GAIN:

                try{
                    try{
                        if(player != null && player.isPlaying()){
                            player.setVolume(1.0f, 1.0f);
                        }
                    }catch(IllegalStateException e1){
                        e1.printStackTrace();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Starts playback of the loaded file and the tick thread. If the player was never prepared or
     * was released (IllegalStateException), or is null, the notification is cancelled, the client
     * gets REFRESH 1, focus is abandoned and the state goes back to stopped at position 0.
     */
    private void Play()
    {
        Log.d(TAG, "Play()");

        // Drops only the reference; onTimerTick replaces it with a new thread.
        pThread = null;
        isPause = false;

        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try{
            player.start();
            // isPlaying must be true before the thread starts, because the thread treats "flag
            // still true but player stopped" as the end of the track.
            isPlaying = true;
            onTimerTick();

            if(RecorderService.isNotification)
            {
                notificationSetter();
            }

        }catch (IllegalStateException e)
        {
            Log.d(TAG, "Play()   IllegalStateException");

            e.printStackTrace();

            if (pNotification != null) {
                pNotification.cancel(0);
            }

            refreshUi( 1);
            counter = 0;
            audioManager.abandonAudioFocus(this);
            isPause = false;
            isPlaying = false;
        }catch (NullPointerException e){

            Log.d(TAG, "Play()  NullPointerException");

            e.printStackTrace();

            if (pNotification != null) {
                pNotification.cancel(0);
            }

            refreshUi( 1);
            counter = 0;
            audioManager.abandonAudioFocus(this);
            isPause = false;
            isPlaying = false;
        }

    }

    /**
     * isPause is set before pausing the player, so the tick thread, which leaves its loop as soon
     * as the player stops, does not mistake the pause for the track ending. If the player is in
     * the wrong state, or is null, the client is told to reset (REFRESH 1) and the position goes
     * back to 0.
     */
    private void Pause()
    {
        try
        {

            try
            {

                isPause = true;
                player.pause();
                isPlaying = false;
                if (RecorderService.isNotification) {
                    notificationSetter();
                }
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
                if (isPlaying == false) {
                    if (pNotification != null) {
                        pNotification.cancel(0);
                    }

                    refreshUi( 1);
                    counter = 0;
                }

            }
        }catch(NullPointerException e)
        {
            refreshUi( 1);
            if (pNotification != null) {
                pNotification.cancel(0);
            }
            refreshUi( 1);
            counter = 0;

        }

    }

    /**
     * Stop is a pause plus rewind: position and counter go to 0 and the notification is removed.
     * isPause stays true so the exiting tick thread skips its end-of-track branch. With a null
     * player only isPause changes.
     */
    private void Stop()
    {
        try
        {
            isPause = true;
            if (player != null) {

                if (pNotification != null) {
                    pNotification.cancel(0);
                }

                refreshUi( 1);
                counter = 0;
                player.pause();
                isPlaying = false;
                player.seekTo(0);

            }
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
            if (pNotification != null) {
                pNotification.cancel(0);
            }

            refreshUi( 1);
            counter = 0;

        }

    }

    /**
     * Polls about every 10 ms while the player reports playing, computing counter = now -
     * currentTime and sending it as UI_UPDATE arg1. With counter 0 at start and Duration 5000, the
     * loop breaks about 5000 ms later with resetPlayer set. A released or null player throws on
     * its next poll; the exception is caught and the thread just ends.
     */
    private void onTimerTick()
    {

        pThread = new Thread(new Runnable() {

            // Set only when measured time reaches Duration, which forces the end-of-track cleanup
            // even if the flags disagree.
            private boolean resetPlayer = false;

            @Override
            public void run()  {

                // Subtracting counter makes a resumed or pre-seeked track continue from its stored
                // position instead of 0.
                currentTime = System.currentTimeMillis() - counter;
                try
                {
                    try
                    {
                        while(player.isPlaying() )
                        {


                            counter =(int) (System.currentTimeMillis() - currentTime);

                            try
                            {
                                if(Client != null)
                                {
                                    Client.send(Message.obtain(null, UI_UPDATE, counter, 0));
                                }
                            }catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }



                            try
                            {
                                Thread.sleep(10);
                            } catch (InterruptedException e)
                            {

                                e.printStackTrace();

                            }

                            if(counter >= Duration)
                            {
                                resetPlayer = true;
                                break;
                            }
                        }

                        // playback ended on its own rather than being paused or stopped
                        boolean loopSuccess = true && isPlaying;
                        loopSuccess = loopSuccess & !player.isPlaying();

                        // Holds the inverse of isPause.
                        boolean wasItPausedByUser = true;

                        if(isPause){
                            wasItPausedByUser = false;
                        }else{
                            wasItPausedByUser = true;
                        }


                        // Cleanup runs after a natural end (flagged playing, player stopped, no
                        // pause or stop requested) or after reaching Duration; it resets the state
                        // and sends UI_UPDATE_STOP with the duration.
                        if((loopSuccess && wasItPausedByUser) || resetPlayer)
                        {
                            if(player != null) {
                                player.pause();
                            }
                            isPlaying = false;
                            isPause = false;
                            counter = 0;

                            pNotification.cancel(0);



                            Log.e(LOG_TAG, "Stop itself Update UI");

                            try
                            {
                                if(Client != null)
                                {
                                    Client.send(Message.obtain(null, UI_UPDATE_STOP, Duration, 0));
                                }
                            }catch(RemoteException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    catch(NullPointerException e)
                    {

                        e.printStackTrace();
                    }

                }
                catch(IllegalStateException e){
                    e.printStackTrace();
                }

            }
        });

        pThread.start();

    }

    @Override
    public void onCreate()
    {
        // System services are fetched once here and used for the life of the service.
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

        isRunning = true;


        pNotification =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        /**
         * Phone call listener
         */

        telephonyManagerPlayerService =(TelephonyManager)getSystemService(TELEPHONY_SERVICE);

        // When the phone rings during playback, pauses and sends REFRESH 0 so the client shows the
        // paused state.
        phoneStateListener = new PhoneStateListener()
        {

            @Override
            public void onCallStateChanged(int state, String incomingNumber)
            {
                if(state == TelephonyManager.CALL_STATE_RINGING)
                {
                    if (isPlaying) {
                        Pause();
                        try
                        {
                            if(Client != null)
                            {
                                Client.send(Message.obtain(null, REFRESH, 0, 0));
                            }
                        }catch(RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        telephonyManagerPlayerService.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        // START_STICKY lets the system restart the service with a null intent;
        // notificationReceiver then catches the resulting NullPointerException.
        notificationReceiver(intent);

        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {

        // Release first so the tick thread's next poll hits a null player and exits through its
        // catch; the static flags are cleared so the getters report idle.
        if(player != null)
        {
            player.release();
            player = null;
        }
        pNotification.cancel(0);
        isPlaying = false;
        isPause = false;
        counter = 0;
        pThread = null;
        isRunning = false;
        // Unregisters the same listener instance stored in the field below.
        telephonyManagerPlayerService.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Kept as a field so onDestroy can unregister the instance registered in onCreate.
     */
    private PhoneStateListener phoneStateListener;


    /**
     * Functions for Notification
     *
     *
     * */

    private Notification NotificationLegacyPlaying(){
        // The content intent sends RESUME_ACTIVITY_STRING back to this service, which opens
        // MainActivity; this is the pre-Jelly Bean variant without action buttons.
        Intent resumeIntent = new Intent(this, PlayerService.class);
        resumeIntent.setAction(RESUME_ACTIVITY_STRING);
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, resumeIntent , 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.play_notif_top)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.playerplaying))
                .setTicker(getResources().getString(R.string.playertitleplaying))
                .build();
    }

    private Notification NotificationLegacyPause(){
        Intent resumeIntent = new Intent(this, PlayerService.class);
        resumeIntent.setAction(RESUME_ACTIVITY_STRING);
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, resumeIntent , 0);


        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.pause_notif_top)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.playerpause))
                .setTicker(getResources().getString(R.string.playertitlepause))
                .build();
    }


    private Notification NotificationRecordingWithAction_Play()
    {
        // Every PendingIntent uses request code 0, but each intent has a different action, and
        // Android treats intents with different actions as distinct, so the buttons do not
        // overwrite one another.
        Intent resumeIntent = new Intent(this, PlayerService.class);
        resumeIntent.setAction(RESUME_ACTIVITY_STRING);
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, resumeIntent , 0);

        final Intent intentStop = new Intent(this, PlayerService.class);
        intentStop.setAction(STOP_STRING);
        final PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, intentStop, 0);

        final Intent intentPause = new Intent(this, PlayerService.class);
        intentPause.setAction(PAUSE_STRING);
        final PendingIntent pendingIntentPause = PendingIntent.getService(this, 0, intentPause, 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.play_notif_top)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.playerplaying))
                .setTicker(getResources().getString(R.string.playertitleplaying))
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(R.drawable.pause_notification, getResources().getString(R.string.pause), pendingIntentPause)
                .addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), pendingIntentStop)
                .build();
    }
    
    private Notification NotificationRecordingWithAction_Pause()
    {
        Intent resumeIntent = new Intent(this, PlayerService.class);
        resumeIntent.setAction(RESUME_ACTIVITY_STRING);
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, resumeIntent , 0);
        final Intent intentRec = new Intent(this, PlayerService.class);
        // The play button sends START_STRING, which notificationReceiver maps to Play.
        intentRec.setAction(START_STRING);
        final PendingIntent pendingIntentRec = PendingIntent.getService(this, 0, intentRec, 0);

        final Intent intentStop = new Intent(this, PlayerService.class);
        intentStop.setAction(STOP_STRING);
        final PendingIntent pendingIntentStop = PendingIntent.getService(this, 0, intentStop, 0);

        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.pause_notif_top)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.playerpause))
                .setTicker(getResources().getString(R.string.playertitlepause))
                .setPriority(Notification.PRIORITY_HIGH)
                .addAction(R.drawable.play, getResources().getString(R.string.play), pendingIntentRec)
                .addAction(R.drawable.stop_notification, getResources().getString(R.string.stop), pendingIntentStop)
                .build();
    }

    private void notificationSetter(){
        // Always uses notification id 0 and picks the layout by API level: before Jelly Bean a
        // plain notification, otherwise one with pause/stop or play/stop buttons. The playing or
        // paused variant is chosen from isPlaying and isPause, and the notification is cancelled
        // when neither is set. Play and Pause call this only while RecorderService.isNotification
        // is true.
        int version = Build.VERSION.SDK_INT;

        if(version < Build.VERSION_CODES.JELLY_BEAN){
            if(isPlaying | isPause){
                if(isPlaying){
                    Notification Player = NotificationLegacyPlaying();
                    Player.flags |= Notification.FLAG_NO_CLEAR;
                    pNotification.notify(0, Player);
                }else{
                    Notification Player_Pause = NotificationLegacyPause();
                    Player_Pause.flags |= Notification.FLAG_NO_CLEAR;
                    pNotification.notify(0, Player_Pause);
                }

            }else{
                if(pNotification != null){
                    pNotification.cancel(0);
                }
            }
        }else if(version >= Build.VERSION_CODES.JELLY_BEAN){
            if(isPlaying | isPause){
                if(isPlaying){
                    Notification Player = NotificationRecordingWithAction_Play();
                    Player.flags = Notification.FLAG_NO_CLEAR;
                    pNotification.notify(0, Player);
                }else{
                    if(isPause){
                        Notification Player_Pause = NotificationRecordingWithAction_Pause();
                        Player_Pause.flags |= Notification.FLAG_NO_CLEAR;
                        pNotification.notify(0, Player_Pause);
                    }

                }

            }else{
                if(pNotification != null){
                    pNotification.cancel(0);
                }
            }
        }
    }

    /**
     * Notification Receiver
     */
    private void notificationReceiver(Intent inIntent){
        // Handles notification button intents. START plays only if not already playing, and PAUSE
        // pauses only if not already paused; both then send REFRESH 0. STOP calls Stop. RESUME
        // opens MainActivity, which needs FLAG_ACTIVITY_NEW_TASK because it is started from a
        // service context.
        try
        {

            if (inIntent.getAction() != null) {

                if (inIntent.getAction().equals(START_STRING)) {

                    if(!isPlaying) {
                        Play();
                    }
                    refreshUi( 0);
                }

                if(inIntent.getAction().equals(PAUSE_STRING)){

                    if(!isPause) {
                        Pause();
                    }
                    refreshUi( 0);
                }

                if(inIntent.getAction().equals(STOP_STRING)){
                    Stop();
                }

                if (inIntent.getAction().equals(RESUME_ACTIVITY_STRING)) {
                    Intent ResumeActivity = new Intent(this, MainActivity.class);
                    ResumeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(ResumeActivity);
                }
            }
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Sends REFRESH with inState as arg1: this code uses 1 after stop or error resets and 0 after
     * pauses, plays and focus losses. It does nothing when no client is registered.
     */
    private void refreshUi(int inState){
        try {
            if(Client != null)
            {
                Client.send(Message.obtain(null, REFRESH, inState, 0));
            }
        } catch(RemoteException e) {
            e.printStackTrace();
        }
    }

}
