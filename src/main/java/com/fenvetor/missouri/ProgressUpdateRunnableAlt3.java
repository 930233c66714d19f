/*
 * Refreshes the playback time from audioService and, while it is playing, posts timeUpdater again
 * after 1000 ms, so updates repeat each second until playback stops.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnableAlt3 implements Runnable {
    final Radio131500 radio;

    ProgressUpdateRunnableAlt3(Radio131500 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int pos = this.radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 rather
                // than a formatted time.
                if (pos != -1) {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.radio.seekBar.setProgress(pos);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // The repost goes through seekBar when it exists and through timeCurrentView
                    // otherwise; with no audioService nothing is posted and the loop ends.
                    this.radio.seekBar.postDelayed(this.radio.timeUpdater, 1000);
                }
            } else {
                int pos = this.radio.audioService.getPosition();
                if (pos != -1) {
                    this.radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.timeUpdater, 1000);
                }
            }
        }
    }
}
