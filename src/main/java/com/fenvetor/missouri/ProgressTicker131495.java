/*
 * Keeps a Radio131495 screen's seek bar and time text in step with its audioService. Each run
 * reads getPosition once, pushes it to the seek bar when there is one, and formats it through
 * TimeFormatter for setTimeText. The screen's positionUpdater field carries the repost. With no
 * service the run does nothing and the chain ends.
 */
package com.fenvetor.missouri;

/**
 * Runnable that polls the AudioService position, updates the progress display
 * and reschedules itself while playback continues.
 */
final class ProgressTicker131495 implements Runnable {
    final Radio131495 radio;

    ProgressTicker131495(Radio131495 radio) {
        this.radio = radio;
    }

    /**
     * Reschedules itself every 1000 ms only while isPlaying is true, so the loop stops by itself
     * once playback stops or pauses.
     */
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // The seek bar still receives -1 as its progress.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // This posts through the seek bar; without one, the repost below goes through
                    // currentTimeView.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the time text changes.
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // currentTimeView has to be non-null while playing, since it carries the
                    // repost in this branch.
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
