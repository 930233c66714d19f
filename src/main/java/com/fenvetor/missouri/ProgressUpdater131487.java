/*
 * Runnable that mirrors a Radio131487 host's playback position into its seek bar and time text.
 * TimeFormatter produces the text for any position other than -1.
 */
package com.fenvetor.missouri;

/**
 * Shows the current position from audioService and reposts itself every 1000 ms while playing;
 * once playback stops, it stops rescheduling.
 */
final class ProgressUpdater131487 implements Runnable {
    /**
     * The host whose audioService, seekBar, timeCurrentView and progressUpdater fields each run
     * reads.
     */
    private final Radio131487 radio;

    ProgressUpdater131487(Radio131487 host) { this.radio = host; }

    @Override
    public void run() {
        // A null service skips the update and leaves the loop unscheduled.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // The seek bar receives -1 unchanged; only the text falls back to 0:00.
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                // Without a seek bar, the timer is posted on
                // timeCurrentView instead.
                int position = radio.audioService.getPosition();
                if (position != -1) radio.setTimeText(TimeFormatter.format(position));
                else radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
