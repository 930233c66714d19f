package com.fenvetor.missouri;

final class Radio131486ProgressRunnable implements Runnable {

	final Radio131486 radio;
	
	Radio131486ProgressRunnable(Radio131486 radio) {
		this.radio = radio;
	}
	
	/**
	 * Reschedules every 1000 ms only while playing, so updates stop on pause until posted again.
	 */
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// Position -1 shows 0:00, while the seek bar still receives -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setTimeText("0:00");
				}
				// schedule next update
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.tickRunnable, 1000);
			} else {
				// Without a seek bar, timeCurrent must be non-null while playing, since the
				// next update is posted on it.
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.timeCurrent.postDelayed(radio.tickRunnable, 1000);
			}
		}
	}

}
