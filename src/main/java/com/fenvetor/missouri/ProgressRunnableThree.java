package com.fenvetor.missouri;

/** Refreshes playback progress and reschedules itself every second while playing. */
final class ProgressRunnableThree implements Runnable {
    final Radio131485 radio;

    ProgressRunnableThree(Radio131485 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int curTime = radio.audioService.getPosition();

                // -1 means no position is available, and the label then reads "0:00".
                if (curTime != -1) {
                    radio.seekBar.setProgress(curTime);

                    String timeString = Radio131485.formatTime(curTime);
                    Radio131485.setCurrentTime(radio, timeString);
                } else {
                    radio.seekBar.setProgress(curTime);
                    Radio131485.setCurrentTime(radio, "0:00");
                }

                // The runnable reschedules only while playing. Once playback pauses or stops, the
                // loop ends until something posts nowPlayingUpdater again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.nowPlayingUpdater, 1000);
                }
            } else {
                // Without a seek bar, the playback UI is synced on every tick. timeCurrentView
                // schedules the next run, so it must not be null while playing.
                Radio131485.syncPlaybackUi();
                int curTime = radio.audioService.getPosition();

                if (curTime != -1) {
                    String timeString = Radio131485.formatTime(curTime);
                    Radio131485.setCurrentTime(radio, timeString);
                } else {
                    Radio131485.setCurrentTime(radio, "0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.nowPlayingUpdater, 1000);
                }
            }
        }
    }
}
