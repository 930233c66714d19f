/*
 * Drives one MediaPlayer through a state kept in playerState and copied into the playlist on every
 * change. playCurrentItem releases any old player, announces the new track and prepares
 * asynchronously; onPrepared raises the notification, and notifyPrepared builds the controller and
 * starts playback unless a pause came in meanwhile; completion moves on and errors stop.
 * controller exists only between preparation and release, and getPosition, pause and resume test
 * it. A handler-posted ticker broadcasts the position every second while a track plays.
 */
package com.fenvetor.missouri;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;
import java.util.Collections;

/**
 * Started and bound service that plays the current Playlist's items with a MediaPlayer. The
 * activities bind it to hand over their playlist and read its state, and send it commands with
 * startService (play with TRACK_INDEX, pause, stop, next, previous, rewind). Every change goes out
 * as a broadcast. While a track plays the service runs in the foreground, so playback goes on when
 * no activity is bound; stop ends that.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Assigned only in setPlayerState, so the playlist copy and the STATE_CHANGED broadcast follow
     * every change.
     */
    PlayerState playerState = PlayerState.Stopped;
    /**
     * Written by onFocusGained, abandonFocus and AudioFocus's loss callback.
     */
    FocusState focusState = FocusState.NoFocus;
    /**
     * Created in onCreate; the null checks in onFocusGained and abandonFocus cover calls before
     * that.
     */
    AudioFocus audioFocus;
    // Set once the current track is prepared, cleared when the player is released:
    PlayerController controller;

    /**
     * A new player is made for each track and released before the next one.
     */
    private MediaPlayer mediaPlayer;
    // The item the player holds, null once it is released:
    private AudioItem loadedItem;
    /**
     * Null until an activity hands one over or playUrl makes one; every use checks for null.
     */
    private Playlist playlist;
    // Whether a playlist handed over while the player is stopped starts by itself:
    private boolean autoPlay;

    // Handler created on the main application thread, where the player's callbacks arrive too
    private final Handler handler = new Handler();

    // Reports the position of the playing track every second:
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The ticker reposts itself only while a player exists and the playlist has a current
            // item, so it ends by itself after release.
            AudioItem item = getCurrentItem();
            if (mediaPlayer != null && item != null) {
                onProgressChanged(item.getUri(), getPosition());
                handler.postDelayed(this, 1000L);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocus = new AudioFocus(this);
    }

    @Override
    public void onDestroy() {
        // The player is released first so a queued tick finds no player and does not repost.
        releaseMediaPlayer();
        handler.removeCallbacks(progressTicker);
        super.onDestroy();
    }

    // Binding hands out the service; the bind intent is not a command.
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this same service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored; START_NOT_STICKY means the system does not recreate the
        // service after killing it.
        if (intent != null) {
            final String action = intent.getAction();

            // Actions other than these six are ignored.
            if (getPlayAction().equals(action)) {
                playFromIntent(intent);
            } else if (getPauseAction().equals(action)) {
                // A user's pause also gives the audio focus back.
                pause(true);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                previous();
            } else if (getRewindAction().equals(action)) {
                resetPosition();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * onStartCommand matches actions through these getters.
     */
    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    // The audio stream the player plays on, also sent as PLAYER_TYPE with each state change
    int getMediaType() {
        return AudioManager.STREAM_MUSIC;
    }

    // The audio stream whose focus the service asks for
    int getAltMediaType() {
        return AudioManager.STREAM_MUSIC;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The list the next commands act on. The playing track goes on until a command changes it.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * The playlist was handed over: it takes the player's state, and starts by itself only when
     * auto-play is on and nothing plays.
     */
    public void refresh() {
        // With auto-play on and the player Stopped, a handed-over playlist starts its current item
        // at once; a paused or playing player keeps going and the playlist only takes its state.
        if (playlist != null) {
            playlist.setPlayerState(playerState);
            if (autoPlay && playerState == PlayerState.Stopped) {
                playCurrentItem();
            }
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        // SEQUENTIAL is reported while there is no playlist.
        return (playlist != null) ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlayerState getState() {
        return playerState;
    }

    // Preparing counts as playing: the pause button shows from then on.
    public boolean isPlaying() {
        return playerState == PlayerState.Playing || playerState == PlayerState.Preparing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    public boolean isIdle() {
        return playerState == PlayerState.Stopped;
    }

    public boolean isStreaming() {
        AudioItem item = getCurrentItem();
        return item != null && item.getType().isLive();
    }

    public boolean hasTrack() {
        // False while stopped, even when the playlist has a current item.
        return playerState != PlayerState.Stopped && getCurrentItem() != null;
    }

    public AudioItem getCurrentItem() {
        return (playlist != null) ? playlist.getCurrentItem() : null;
    }

    /**
     * The title of the track the player holds, or "No track".
     */
    public String getNowPlayingText() {
        // loadedItem can differ from the playlist's current item after the index moves without a
        // reload.
        return (loadedItem != null) ? loadedItem.getTitle() : getString(R.string.no_track);
    }

    // The position in ms of the prepared track, -1 when there is none
    public int getPosition() {
        // controller is set only while mediaPlayer is non-null and both are cleared together, so
        // the player call never sees null.
        return (controller != null) ? mediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * The broadcast is sent even when the state does not change.
     */
    final void setPlayerState(PlayerState state) {
        playerState = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        Intent broadcast = broadcast(BROADCAST_ACTION_STATE_CHANGED);
        broadcast.putExtra(STATE_EXTRA, state.name());
        broadcast.putExtra(PLAYER_TYPE_EXTRA, getMediaType());
        sendBroadcast(broadcast);
    }

    protected void onTitleChanged(String title) {
        Intent broadcast = broadcast(BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED);
        broadcast.putExtra(NOW_PLAYING_TEXT_EXTRA, title);
        sendBroadcast(broadcast);
    }

    protected void onProgressChanged(String item, long progress) {
        Intent broadcast = broadcast(BROADCAST_ACTION_POSITION_CHANGED);
        // The position goes out as an int in ms; the item argument is not sent.
        broadcast.putExtra(SEEK_POSITION_EXTRA, (int) progress);
        sendBroadcast(broadcast);
    }

    protected void onPlaybackStart() {
        // Removing first means a restart never leaves two ticker loops posted.
        handler.removeCallbacks(progressTicker);
        handler.post(progressTicker);
    }

    protected void onPlaybackPause() {
        handler.removeCallbacks(progressTicker);
    }

    protected void onPlaybackStop() {
        handler.removeCallbacks(progressTicker);
    }

    /**
     * Position 0 is broadcast for the current item whether or not a seek took place.
     */
    protected void onPlaybackReset() {
        AudioItem item = getCurrentItem();
        if (item != null) {
            onProgressChanged(item.getUri(), 0);
        }
    }

    // Asks for the audio focus before a track starts
    void onFocusGained() {
        if (audioFocus != null) {
            // focusState becomes Focused only when granted; callers go on playing either way.
            focusState = audioFocus.request(getAltMediaType()) ? FocusState.Focused : FocusState.NoFocus;
        }
    }

    /**
     * Plays the playlist's item at TRACK_INDEX (the current one without it). A paused item
     * resumes; the item that is already playing goes on.
     */
    void playFromIntent(Intent intent) {
        if (playlist == null) {
            return;
        }
        // Without TRACK_INDEX the current index is used, so a bare PLAY resumes or restarts the
        // current item; an out-of-range index does nothing.
        int index = intent.getIntExtra(TRACK_INDEX_EXTRA, playlist.getCurrentIndex());
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            // Comparing with loadedItem means a released player (loadedItem null) always reloads,
            // even for the same index.
            if (!playlist.getCurrentItem().isSameAs(loadedItem)) {
                playCurrentItem();
            } else if (playerState == PlayerState.Paused) {
                onFocusGained();
                // Paused before preparation ended: going back to Preparing lets onPrepared and
                // notifyPrepared start the track when it is ready.
                if (controller == null) {
                    setPlayerState(PlayerState.Preparing);
                    return;
                }
                mediaPlayer.start();
                setPlayerState(PlayerState.Playing);
                onPlaybackStart();
            }
        }
    }

    // Plays the address given as the intent's data as a list of its own
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            // The new one-item list replaces the playlist directly, with TRACK_INDEX unused.
            playlist = new Playlist("", "", Collections.singletonList(
                    new AudioItem(url, url, "", PlaylistItemType.FILE)));
            playlist.setCurrentIndex(0);
            playCurrentItem();
        }
    }

    // Starts the current item's player; onPrepared follows.
    private void playCurrentItem() {
        AudioItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        // The old player is released before the announcements, so listeners see no controller for
        // the old track.
        releaseMediaPlayer();
        onPlaybackStop();
        loadedItem = item;
        onTitleChanged(getNowPlayingText());
        sendBroadcast(broadcast(BROADCAST_ACTION_TRACK_CHANGED));
        // Preparing is set before prepareAsync so a pause during preparation is recorded and
        // honoured in notifyPrepared.
        setPlayerState(PlayerState.Preparing);
        onFocusGained();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(getMediaType());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // With folder "music" and uri "a.mp3" the asset opened is "music/a.mp3"; with an
                // empty folder it is "a.mp3".
                String folder = playlist.getFolder();
                AssetFileDescriptor asset = getAssets().openFd(
                        (folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri());
                try {
                    mediaPlayer.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                } finally {
                    // setDataSource has taken the descriptor by now, so the asset is closed at
                    // once.
                    asset.close();
                }
            } else {
                mediaPlayer.setDataSource(item.getUri());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // A failure while setting the source stops the service and broadcasts the error;
            // failures during prepareAsync arrive later through onError.
            reportError(item);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A track paused while preparing stays Paused, but the notification is still raised and
        // the controller still built.
        if (playerState != PlayerState.Paused) {
            setPlayerState(PlayerState.Playing);
        }
        // Raising the notification here calls startForeground, so each prepared track puts the
        // service in the foreground.
        setNotificationText(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
        notifyPrepared();
    }

    // Starts the prepared track, unless it was paused while preparing
    final void notifyPrepared() {
        if (mediaPlayer != null) {
            AudioItem item = getCurrentItem();
            // The second argument is true only when the item's type is not live.
            controller = new PlayerController(mediaPlayer, item != null && !item.getType().isLive());
            if (playerState == PlayerState.Paused) {
                return;
            }
            mediaPlayer.start();
            onPlaybackStart();
        }
    }

    // A track that ends moves on as the playlist's repeat and shuffle modes say.
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        advance(AdvanceReason.TRACK_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        reportError(getCurrentItem());
        return true;
    }

    // Moves on, or stops when the playlist has nothing after the current item
    private void advance(AdvanceReason reason) {
        // When next reports nothing after the current item the service stops and leaves the
        // foreground.
        if (playlist != null && playlist.next(reason)) {
            playCurrentItem();
        } else {
            stop();
        }
    }

    final void skip() {
        advance(AdvanceReason.MANUAL);
    }

    final void previous() {
        // At the start of the list this does nothing, unlike skip, which stops.
        if (playlist != null && playlist.previous()) {
            playCurrentItem();
        }
    }

    /**
     * Puts the current track back to its start.
     */
    public void resetPosition() {
        // Before preparation controller is null, and only the broadcast of position 0 happens.
        if (controller != null && controller.hasCommand(PlayerCommand.SEEK_TO)) {
            controller.seekTo(0);
        }
        onPlaybackReset();
    }

    // Pauses a playing or preparing track; a user's pause gives the audio focus back.
    final void pause(boolean abandonFocus) {
        // Paused or Stopped is a no-op. While Preparing there is no controller, so only the state
        // changes, and notifyPrepared then leaves the player unstarted.
        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
            if (controller != null) {
                mediaPlayer.pause();
            }
            setPlayerState(PlayerState.Paused);
            onPlaybackPause();
            if (abandonFocus) {
                abandonFocus();
            }
        }
    }

    final void pauseIfPlaying() {
        // Only Playing is paused here, so a focus loss while Preparing does not pause the track.
        if (playerState == PlayerState.Playing) {
            pause(false);
        }
    }

    final void playIfPaused(Intent intent) {
        // Any state but Paused ignores the intent.
        if (playerState == PlayerState.Paused) {
            playFromIntent(intent);
        }
    }

    public void stop() {
        // Release, ticker stop, focus release, Stopped broadcast, leaving the foreground and
        // stopSelf happen in that order; a bound service lives on until its clients unbind.
        releaseMediaPlayer();
        onPlaybackStop();
        abandonFocus();
        setPlayerState(PlayerState.Stopped);
        stopForeground(true);
        stopSelf();
    }

    // Shows the text in the notification that keeps the service in the foreground
    final void setNotificationText(String text) {
        Notification.Builder builder;
        // Android O and later need a channel; creating one that already exists changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void abandonFocus() {
        if (audioFocus != null) {
            audioFocus.abandon();
        }
        focusState = FocusState.NoFocus;
    }

    private void releaseMediaPlayer() {
        // controller is cleared first so getPosition never reaches a released player.
        controller = null;
        loadedItem = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // Stops, then tells the activities which item could not be played
    private void reportError(AudioItem item) {
        // stop runs first, so listeners get the Stopped state before the error text.
        stop();
        Intent broadcast = broadcast(BROADCAST_ACTION_ERROR);
        broadcast.putExtra(ERROR_MESSAGE_EXTRA,
                getString(R.string.unable_to_play, (item != null) ? item.getTitle() : ""));
        sendBroadcast(broadcast);
    }

    private static Intent broadcast(String action) {
        Intent broadcast = new Intent(action);
        // Every broadcast carries CATEGORY_DEFAULT, so a receiver's filter must list that category
        // to match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        return broadcast;
    }

    // Service commands
    static final String ACTION_PLAY = "com.fenvetor.missouri.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.fenvetor.missouri.audio.action.PAUSE";
    static final String ACTION_STOP = "com.fenvetor.missouri.audio.action.STOP";
    static final String ACTION_NEXT = "com.fenvetor.missouri.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.fenvetor.missouri.audio.action.PREVIOUS";
    static final String ACTION_REWIND = "com.fenvetor.missouri.audio.action.REWIND";
    // Relevant Extras
    static final String TRACK_INDEX_EXTRA = "com.fenvetor.missouri.extra.TRACK_INDEX";
    static final String PLAYER_TYPE_EXTRA = "com.fenvetor.missouri.extra.PLAYER_TYPE";
    static final String STATE_EXTRA = "com.fenvetor.missouri.extra.STATE";
    static final String SEEK_POSITION_EXTRA = "com.fenvetor.missouri.extra.SEEK_POSITION";
    static final String NOW_PLAYING_TEXT_EXTRA = "com.fenvetor.missouri.extra.NOW_PLAYING_TEXT";
    static final String ERROR_MESSAGE_EXTRA = "com.fenvetor.missouri.extra.ERROR_MESSAGE";

    // Broadcast prefix and specific messages:
    static final String BROADCAST_PREFIX = "com.fenvetor.missouri.broadcast";
    /**
     * Each action is the prefix plus a suffix, e.g. BROADCAST_PREFIX + ".ERROR".
     */
    static final String BROADCAST_ACTION_STATE_CHANGED = BROADCAST_PREFIX + ".STATE_CHANGED";
    static final String BROADCAST_ACTION_POSITION_CHANGED = BROADCAST_PREFIX + ".POSITION_CHANGED";
    static final String BROADCAST_ACTION_NOW_PLAYING_TEXT_CHANGED = BROADCAST_PREFIX + ".NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_ACTION_TRACK_CHANGED = BROADCAST_PREFIX + ".TRACK_CHANGED";
    static final String BROADCAST_ACTION_ERROR = BROADCAST_PREFIX + ".ERROR";

    private static final String NOTIFICATION_CHANNEL = "playback";
    private static final int NOTIFICATION_ID = 1;
}
