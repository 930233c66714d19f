/*
 * Wraps AudioManager's focus calls for AudioService: request asks for full focus on a given stream
 * and reports whether it was granted, abandon gives it back, and the focus-change callback writes
 * the service's focusState and pauses a playing track.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for AudioService's audio focus and gives it back. When another player takes the
 * focus, the service no longer holds it and pauses if it is playing.
 */
class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocus(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only AUDIOFOCUS_REQUEST_GRANTED gives true; any other result gives false.
     */
    boolean request(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    void abandon() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every loss (permanent or transient) is negative.
        if (focusChange < 0) {
            service.focusState = FocusState.NoFocus;
            service.pauseIfPlaying();
        }
    }
}
