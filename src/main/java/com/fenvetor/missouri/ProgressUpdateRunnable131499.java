/*
 * Polls a Radio131499 screen's audioService once per run and writes the position into the seek
 * bar, when present, and into the time text through TimeFormatter. The repost view is the seek bar
 * when there is one, otherwise timeCurrentView. A null audioService skips the update and the
 * repost alike, so the chain stays stopped until progressUpdater is posted again.
 */
package com.fenvetor.missouri;

/**
 * Updates the seek bar and the elapsed-time text, then reposts progressUpdater every 1000 ms while
 * playing.
 */
final class ProgressUpdateRunnable131499 implements Runnable {
    final Radio131499 radio;

    ProgressUpdateRunnable131499(Radio131499 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                // Read once, so the bar and the text show the same value.
                int position = this.radio.audioService.getPosition();
                // A position of -1 shows "0:00", but -1 is still handed to the seek bar unchanged.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                // Once playback stops the chain ends; it has to be posted again to resume.
                if (this.radio.audioService.isPlaying()) {
                    // Posted through the seek bar because it is known to be non-null in this
                    // branch.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar, only the time text is updated, and the repost goes through
                // timeCurrentView.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.format(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
                }
            }
        }
    }
}
