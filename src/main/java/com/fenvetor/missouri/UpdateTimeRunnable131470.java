/*
 * A timer tick for Radio131470's playback display. Each run reads the audio service position,
 * writes it to the seek bar and the time label, and schedules radio.timeUpdater again one second
 * later while playback goes on. The ticks stop by themselves once playback stops or the service is
 * null, and something else must post the runnable again to restart them.
 */
package com.fenvetor.missouri;

final class UpdateTimeRunnable131470 implements Runnable {

    final Radio131470 radio;

    UpdateTimeRunnable131470(Radio131470 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // As long as the stream is playing, update the current progress indicator every
        // second
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the label reads 0:00.
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormatter.format(position) : "0:00");
            // Reposts itself only while playing, on the seek bar or else on the time view.
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    // It reposts radio.timeUpdater, not this, so the shared field decides which
                    // runnable runs next.
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                } else {
                    radio.mCurrentTimeView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}
