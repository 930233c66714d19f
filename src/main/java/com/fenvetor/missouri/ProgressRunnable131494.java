/*
 * Refreshes the playback position display once per run and reposts itself every second while the
 * service is playing. When the seek bar exists it also moves the seek bar; otherwise it updates
 * only the time text.
 */
package com.fenvetor.missouri;

final class ProgressRunnable131494 implements Runnable {
    final com.fenvetor.missouri.Radio131494 radio;

    ProgressRunnable131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // With no service bound, the update loop ends here until something posts timeUpdater
        // again.
        if (radio.audioService == null) {
            return;
        }
        if (radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00 instead of being formatted; the seek bar still
            // receives the raw value.
            if (position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(com.fenvetor.missouri.TimeFormatter.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            // The repost happens only while playing, so a pause or stop ends the one-second loop
            // after this update.
            if (radio.audioService.isPlaying()) {
                radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            }
        } else {
            int position = radio.audioService.getPosition();
            if (position != -1) {
                radio.setTimeText(com.fenvetor.missouri.TimeFormatter.format(position));
            } else {
                radio.setTimeText("0:00");
            }
            if (radio.audioService.isPlaying()) {
                // Without a seek bar the time view carries the loop, so timeView must be non-null
                // on this path.
                radio.timeView.postDelayed(radio.timeUpdater, 1000L);
            }
        }
    }
}
