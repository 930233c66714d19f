/*
 * Translates the audio service's broadcasts into updates of the Radio131494 screen. State changes
 * drive the play/pause buttons, the time ticker, the seek bar and the track title, and position
 * changes move the seek bar and the time text. Now-playing text or an error message replaces the
 * title. Every branch works directly on the activity's fields, and a STATE_CHANGED broadcast ends
 * by redrawing the list adapter. TRACK_CHANGED and unknown actions pass through without work.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the activity from AudioService broadcasts, registered in onStart. Every broadcast is
 * ignored unless the service plays the activity's playlist, so another playlist's state never
 * changes these controls.
 */
public class Radio131494AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and service reference are updated; it is fixed at construction.
	 */
	final Radio131494 radio;

	public Radio131494AudioServiceReceiver(Radio131494 parent) {
		super();
		radio=parent;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// This is checked once per broadcast, before the action is looked at.
		boolean isMine = radio.isPlayingPlaylist();
		if ((isMine)) {

			String broadcastStateChanged = "com.fenvetor.missouri.broadcast.STATE_CHANGED";
			if ((broadcastStateChanged.equals(action))) {

				String stateStr = intent
						.getStringExtra("com.fenvetor.missouri.extra.STATE");
				String extraPlayer = "com.fenvetor.missouri.extra.PLAYER_TYPE";
				intent.getIntExtra(extraPlayer, 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				PlayerState playerState = PlayerState.valueOf(stateStr);

				switch (playerState) {
				case Preparing:
					
					// This is null when the activity has no bound service, and then the title
					// keeps its previous text.
					AudioService audioService = radio.audioService;
					if (audioService != null) {

						String trackName = radio.audioService.getNowPlayingText();
						radio.setTrackTitle(trackName);
					}

					radio.updatePlayPauseButtons(true);
					radio.startTicker();
					// Preparing resets the bar and shows 0:00, so the new track starts from the
					// beginning on screen.
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					String zeroStr = "0:00";
					radio.setTimeText(zeroStr);
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.startTicker();

					// statusText is the title text already shown; when it is null, the title is
					// left as it is.
					String statusText = radio.statusText;
					if (statusText != null) {
						String localizedStr = radio.getString(R.string.no_track);
						// After a stop the title is blanked, unless it already shows the no_track
						// text.
						if (!statusText.equals(localizedStr)) {
							String emptyStr = "";
							radio.setTrackTitle(emptyStr);
						}
					}

					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.startTicker();
					break;
				// Paused stops the ticker, while Preparing, Stopped and Playing all start it.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.stopTicker();
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change, so each row shows the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

				// A null adapter skips the redraw.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else {

				String broadcastPositionChanged = "com.fenvetor.missouri.broadcast.POSITION_CHANGED";
				if ((broadcastPositionChanged.equals(action))) {
					String extraId = "com.fenvetor.missouri.extra.SEEK_POSITION";
					// Both branches format the same position; only the seek bar update depends on
					// the bar existing.
					if (radio.seekBar != null) {

						// A missing SEEK_POSITION extra reads as 0 and shows 0:00.
						int position = intent.getIntExtra(extraId, 0);

						radio.seekBar.setProgress(position);
						String timeFormatted = TimeFormatter.format(position);
						radio.setTimeText(timeFormatted);
					} else {

						int position = intent.getIntExtra(extraId, 0);
						String timeFormatted = TimeFormatter.format(position);
						radio.setTimeText(timeFormatted);
					}

				} else {

					String broadcastNowPlayingTextChanged = "com.fenvetor.missouri.broadcast.NOW_PLAYING_TEXT_CHANGED";
					if ((broadcastNowPlayingTextChanged.equals(action))) {
						String nowPlayingTextExtra = "com.fenvetor.missouri.extra.NOW_PLAYING_TEXT";
						String nowPlayingText = intent
								.getStringExtra(nowPlayingTextExtra);
						// Non-empty text is used as it is, unless the stopped-service rule below
						// blanks it.
						if ((nowPlayingText != null)
								&& (nowPlayingText.length() != 0)) {
							AudioService audioService = radio.audioService;
							// While stopped, new now-playing text is blanked, as in the Stopped
							// case above. Empty or missing text shows no_track.
							if ((audioService != null)
									&& (audioService.getState() == PlayerState.Stopped)
									&& (radio.statusText != null)
									&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
								nowPlayingText = "";
							}
						} else {
							nowPlayingText = radio.getString(R.string.no_track);
						}

						radio.setTrackTitle(nowPlayingText);
					} else {

						String broadcastTrackChanged = "com.fenvetor.missouri.broadcast.TRACK_CHANGED";
						// TRACK_CHANGED needs no work here.
						if (!(broadcastTrackChanged.equals(action))) {

							String broadcastError = "com.fenvetor.missouri.broadcast.ERROR";
							if ((broadcastError.equals(action))) {
								String errorMessageExtra = "com.fenvetor.missouri.extra.ERROR_MESSAGE";
								String errorMessage = intent
										.getStringExtra(errorMessageExtra);
								// A missing ERROR_MESSAGE extra leaves the title unchanged.
								if (errorMessage != null) {
									radio.setTrackTitle(errorMessage);
								}

							}
						}
					}
				}
			}
		}

		return;
	}
}
