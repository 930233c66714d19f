/*
 * Runnable that copies the audio service's playback position onto a Radio131491 screen's seek bar
 * and elapsed-time text. While the service still reports playing, it schedules the screen's
 * progressUpdater field to run again. The repost goes through seekBar when that view exists and
 * through timeCurrentView otherwise, so one of the two must be present for the loop to continue.
 */
package com.fenvetor.missouri;

final class ProgressUpdateTask131491
implements Runnable {
    final Radio131491 radio;

    ProgressUpdateTask131491(Radio131491 radio2) {
        this.radio = radio2;
    }

    /**
     * Refreshes the elapsed time and reposts itself every 1000 ms only while the service reports
     * playing, so once playback stops the updates end until something posts it again.
     */
    public final void run() {
        int n;
        // With no service there is nothing to read, and the loop is not rescheduled.
        if (this.radio.audioService == null) {
            return;
        }
        if (this.radio.seekBar != null) {
            n = this.radio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (n != -1) {
                this.radio.seekBar.setProgress(n);
                this.radio.setTimeText(TimeFormatter.format(n));
            } else {
                this.radio.seekBar.setProgress(n);
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                // The object reposted is whatever radio.progressUpdater holds at this moment, not
                // necessarily this instance.
                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
            }
            return;
        }
        // Without a seek bar only the time text changes.
        n = this.radio.audioService.getPosition();
        if (n != -1) {
            this.radio.setTimeText(TimeFormatter.format(n));
        } else {
            this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
            this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
        }
    }
}
