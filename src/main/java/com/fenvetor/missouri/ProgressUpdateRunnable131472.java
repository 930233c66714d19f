/*
 * Polls a Radio131472 screen's audioService for the playback position. It shows the position on
 * the seek bar, when present, and in the time text formatted by TimeFormatter. While playing, it
 * reposts the screen's progressUpdater one second later through the seek bar or timeView. With no
 * service it neither updates nor reposts, which ends the chain.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable131472 implements Runnable {

    final Radio131472 radio;

    ProgressUpdateRunnable131472(Radio131472 r) {
        radio = r;
    }

    @Override
    public final void run() {
        // As long as the stream is playing, update the current progress indicator every
        // second
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Read once, so the bar and the label agree on one value.
                int progress = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label reads 0:00.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText(TimeFormatter.format(progress));
                } else {
                    radio.seekBar.setProgress(progress);
                    radio.setTimeText("0:00");
                }
                // Reposts only while playing. A pause or stop ends the updates until the runnable
                // is posted again.
                if (radio.audioService.isPlaying()) {
                    // Posted through the seek bar because it is known to be non-null in this
                    // branch.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the label updates, and timeView must be non-null for the
                // repost.

                int time = radio.audioService.getPosition();
                if (time != -1) {
                    radio.setTimeText(TimeFormatter.format(time));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
