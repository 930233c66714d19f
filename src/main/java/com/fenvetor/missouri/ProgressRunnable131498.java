/*
 * Polls a Radio131498 screen's audioService once per run and shows the position on the seek bar
 * and in the time text. While playing, it reposts the screen's progressUpdater after 1000 ms
 * through the seek bar, or through timeView when there is no seek bar.
 */
package com.fenvetor.missouri;

final class ProgressRunnable131498
implements Runnable {
	final Radio131498 radio;
	ProgressRunnable131498(Radio131498 radio) { this.radio = radio; }
	@Override
	public final void run() {
		// Without a service nothing is updated and nothing is reposted, so the chain stops.
		if(this.radio.audioService != null) {
			if(this.radio.seekBar != null) {
				int position = this.radio.audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if(position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					// The seek bar still receives -1 as its progress.
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText("0:00");
				}

				// Reposts itself every 1000 ms only while playing, so updates stop once playback
				// pauses or stops.
				if(this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
				}
			}
			else {
				// Without a seek bar, only the time text is updated.
				int position = this.radio.audioService.getPosition();
				if(position != -1) {
					this.radio.setTimeText(TimeFormatter.format(position));
				}
				else {
					this.radio.setTimeText("0:00");
				}

				if(this.radio.audioService.isPlaying()) {
					this.radio.timeView.postDelayed(this.radio.progressUpdater, 1000);
				}
			}
		}
	}
}
