/*
 * Updates the Radio131496 screen from the audio service's broadcasts while isPlaybackActive is
 * true. STATE_CHANGED sets the play/pause buttons, the progress bar, the time text, the time blink
 * and the title for the new PlayerState, then redraws the list adapter. POSITION_CHANGED moves the
 * progress bar and the time text, and NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. State
 * names go through toPlayerState, so a malformed broadcast is dropped instead of throwing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Every broadcast is ignored unless the bound service is playing this activity's playlist, so
 * other playlists' events never touch this screen.
 */
public class Radio131496AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and service are updated; it is set once in the constructor.
	 */
	final Radio131496 radio;

	public Radio131496AudioServiceReceiver(Radio131496 radioRadio) {
		radio = radioRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlaybackActive()) {
			if ("com.fenvetor.missouri.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.fenvetor.missouri.extra.STATE");
				intent.getIntExtra(
						"com.fenvetor.missouri.extra.PLAYER_TYPE",
						0);

				// A missing or unknown state name becomes null, and the broadcast is then dropped
				// before the adapter is redrawn.
				PlayerState playerState = toPlayerState(state);
				if (playerState == null) {
					return;
				}
				switch (playerState) {
				// Preparing resets the bar and the time to zero, so the new track starts at 0:00
				// on screen.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.progressBar != null) {
						radio.progressBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;

				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();

					// Clear the title unless it already says there is no track
					if (radio.statusText != null
							&& !radio.statusText
									.equals(radio
											.getString(R.string.no_track))) {
						// The title is blanked on stop, but a no_track placeholder is left in
						// place.
						radio.setTrackTitle("");
					}
					break;

				case Playing:
					radio.refreshPlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					break;

				// Paused is the only state that starts the time blink; every other handled state
				// stops it.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;

				default:
					break;
				}
				// Only known states get here; the list is redrawn so each row matches the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.fenvetor.missouri.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// A missing SEEK_POSITION extra reads as 0, and the time text is updated even
				// without a progress bar.
				if (radio.progressBar != null) {
					int position = intent
							.getIntExtra(
									"com.fenvetor.missouri.extra.SEEK_POSITION",
									0);
					radio.progressBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent
							.getIntExtra(
									"com.fenvetor.missouri.extra.SEEK_POSITION",
									0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {

				// This local statusText holds the broadcast's text, while radio.statusText is the
				// title already shown.
				String statusText = intent
						.getStringExtra("com.fenvetor.missouri.extra.NOW_PLAYING_TEXT");
				if (statusText == null || statusText.length() == 0) {
					statusText = radio.getString(R.string.no_track);
				} else {
					// A non-empty text is still blanked while the service is stopped, unless the
					// title already shows the no_track placeholder.
					if (radio.audioService != null
							&& radio.audioService
									.getState() == PlayerState.Stopped
							&& radio.statusText != null
							&& !radio.statusText
									.equals(radio.getString(R.string.no_track))) {
						statusText = "";
					}
				}
				radio.setTrackTitle(statusText);

			} else if (!"com.fenvetor.missouri.broadcast.TRACK_CHANGED"
					.equals(action)
					&& "com.fenvetor.missouri.broadcast.ERROR".equals(action)) {
				String description = intent
						.getStringExtra("com.fenvetor.missouri.extra.ERROR_MESSAGE");

				// A missing ERROR_MESSAGE leaves the title unchanged.
				if (description != null) {
					radio.setTrackTitle(description);
				}
			}
		}
	}

	/**
	 * Enum valueOf throws IllegalArgumentException for an unknown name, so both null and unknown
	 * input map to null.
	 */
	private static PlayerState toPlayerState(String state) {
		// Checked first because valueOf throws NullPointerException, not IllegalArgumentException,
		// for a null name.
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

}
