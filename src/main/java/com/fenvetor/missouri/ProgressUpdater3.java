package com.fenvetor.missouri;

/**
 * Shows the current position from audioService and reposts itself every 1000 ms while playing;
 * once playback stops, it stops rescheduling.
 */
final class ProgressUpdater3 implements Runnable {
    private final Radio131487 radio;

    ProgressUpdater3(Radio131487 host) { this.radio = host; }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio131487.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                // Without a seek bar, player state is synced first and the timer is posted on
                // timeCurrentView instead.
                radio.syncPlayerState();
                int position = radio.audioService.getCurrentPosition();
                if (position != -1) radio.setTimeText(Radio131487.formatTime(position));
                else radio.setTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }
}
