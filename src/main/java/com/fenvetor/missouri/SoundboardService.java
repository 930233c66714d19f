/*
 * Plays soundboard clips as an AudioService: it turns start intents into playback commands and
 * answers binds with a ServiceBinder. The progress, title and playback-state hooks are empty, so
 * clip playback only updates the player state and notification text that AudioService maintains.
 * The action getters return the same strings that onStartCommand dispatches on.
 */
package com.fenvetor.missouri;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * This class provides a background service for playing soundboard clips.
 *
 */
public class SoundboardService extends AudioService {

    @Override
    protected final void onProgressChanged(String item, long progress) {
    }

    @Override
    protected final void onTitleChanged(String title) {
    }

    @Override
    final int getAltMediaType() {
        return 1;
    }

    @Override
    final int getMediaType() {
        return 2;
    }


    @Override
    public final String getPlayAction() {
        return "com.fenvetor.missouri.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.fenvetor.missouri.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.fenvetor.missouri.soundboard.action.STOP";
    }

    @Override
    public final String getNextAction() {
        return "com.fenvetor.missouri.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.fenvetor.missouri.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackPause() {

    }

    @Override
    protected final void onPlaybackReset() {

    }

    @Override
    protected final void onPlaybackStart() {

    }

    @Override
    protected final void onPlaybackStop() {

    }

    @Override
    final void onFocusGained() {
        // Audio focus on the music stream is requested only when the service is not already
        // focused. The state becomes Focused only if the request succeeds, so a refused request
        // leaves it unchanged.
        if (focusState != FocusState.Focused
                && audioFocus != null
                && audioFocus.request(AudioManager.STREAM_MUSIC)) {
            focusState = FocusState.Focused;
        }
    }


    @Override
    final void playFromIntent(Intent intent) {
        // When a clip is already playing and the controller supports seeking, the current player
        // is rewound to 0 before the parent handles the intent, so the play request starts from
        // the beginning.
        if (playerState == PlayerState.Playing
                && controller != null
                && controller.hasCommand(PlayerCommand.SEEK_TO)) {
            controller.seekTo(0);
        }
        super.playFromIntent(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder that wraps this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // A pause issued during preparation is kept; otherwise preparation leads straight to
        // Playing.
        if (playerState != PlayerState.Paused) {
            setPlayerState(PlayerState.Playing);
        }
        // For example, a now-playing text of "Clip" with a playing string of "X" gives the
        // notification text "Clip (X)".
        String notificationText = getNowPlayingText();
        notificationText += " (";
        notificationText += getString(R.string.audio_notification_playing);
        notificationText += ")";
        setNotificationText(notificationText);
        notifyPrepared();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null intents and unknown actions are ignored. START_NOT_STICKY means the system does not
        // recreate the service with a null intent after killing it.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fenvetor.missouri.soundboard.action.PLAY".equals(action)) {
                playFromIntent(intent);
            } else if ("com.fenvetor.missouri.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            } else if ("com.fenvetor.missouri.soundboard.action.SKIP".equals(action)) {
                skip();
            } else if ("com.fenvetor.missouri.soundboard.action.STOP".equals(action)) {
                stop();
            } else if ("com.fenvetor.missouri.soundboard.action.REWIND".equals(action)) {
                resetPosition();
            } else if ("com.fenvetor.missouri.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            } else if ("com.fenvetor.missouri.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            } else if ("com.fenvetor.missouri.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }
}
