/*
 * Polls a Radio131484 screen's audioService for the playback position and shows it on the seek
 * bar, when there is one, and on the label through setCurrentTime. Each run reads the position
 * once and formats it with TimeFormatter. While the service plays, it reposts the screen's
 * nowPlayingUpdater one second later, so the chain keeps itself going.
 */
package com.fenvetor.missouri;

/** Refreshes playback progress and reschedules itself every second while playing. */
final class ProgressRunnable131484 implements Runnable {
    final Radio131484 radio;

    ProgressRunnable131484(Radio131484 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // A null service ends the chain, with no update and no repost.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int curTime = radio.audioService.getPosition();

                // -1 means no position is available, and the label then reads "0:00".
                if (curTime != -1) {
                    radio.seekBar.setProgress(curTime);

                    String timeString = TimeFormatter.format(curTime);
                    radio.setCurrentTime(timeString);
                } else {
                    // The seek bar still receives -1 as its progress here.
                    radio.seekBar.setProgress(curTime);
                    radio.setCurrentTime("0:00");
                }

                // The runnable reschedules only while playing. Once playback pauses or stops, the
                // loop ends until something posts nowPlayingUpdater again.
                if (radio.audioService.isPlaying()) {
                    // The delay is posted through the seek bar; in the branch below, the time view
                    // carries it instead.
                    radio.seekBar.postDelayed(radio.nowPlayingUpdater, 1000);
                }
            } else {
                // Without a seek bar only the time label updates. timeCurrentView
                // schedules the next run, so it must not be null while playing.
                int curTime = radio.audioService.getPosition();

                if (curTime != -1) {
                    String timeString = TimeFormatter.format(curTime);
                    radio.setCurrentTime(timeString);
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.nowPlayingUpdater, 1000);
                }
            }
        }
    }
}
