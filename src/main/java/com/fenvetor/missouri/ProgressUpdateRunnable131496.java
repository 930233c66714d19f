/*
 * Keeps a Radio131496 screen's progressBar and time text in step with its audioService. Each run
 * reads getPosition once, hands it to the bar when present, and formats it with TimeFormatter for
 * setTimeText. While playing, the screen's positionUpdater is reposted one second later through
 * the bar, or through currentTimeView without one. With no service nothing happens and the chain
 * ends.
 */
package com.fenvetor.missouri;

/**
 * Runnable that updates the progress bar and time display for the radio client.
 */
final class ProgressUpdateRunnable131496 implements Runnable {
    final Radio131496 radio;

    ProgressUpdateRunnable131496(Radio131496 radio) {
        this.radio = radio;
    }

    /**
     * Reschedules itself every 1000 ms only while isPlaying is true, so the loop stops by itself
     * once playback stops or pauses.
     */
    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.progressBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    radio.progressBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // The progress bar still receives -1 as its progress.
                    radio.progressBar.setProgress(position);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.progressBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a progress bar, only the time text changes.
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
