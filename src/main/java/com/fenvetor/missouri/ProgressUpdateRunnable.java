/*
 * Copies the playback position from the audio service into the seek bar, when there is one, and
 * into the time text. It reposts itself while the service is playing.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable implements Runnable {

    final Radio131471 radio;

    ProgressUpdateRunnable(Radio131471 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // As long as the stream is playing, update the current progress indicator every
        // second
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text falls back to 0:00
                // instead of being formatted.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    Radio131471.showTime(radio, Radio131471.formatTime(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    Radio131471.showTime(radio, "0:00");
                }
                // Reposting only while playing ends the loop once playback pauses or stops; after
                // that it runs again only if posted anew.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar the same position rules apply, and the repost goes through
                // currentTimeView.
                int time = radio.audioService.getPosition();
                if (time != -1) {
                    Radio131471.showTime(radio, Radio131471.formatTime(time));
                } else {
                    Radio131471.showTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
