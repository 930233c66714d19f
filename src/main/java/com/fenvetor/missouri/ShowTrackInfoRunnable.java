/*
 * Closes dialog 3, clears the pending track-info state, and fills the activity's track fields from
 * the item alone before opening dialog 2.
 */
package com.fenvetor.missouri;

final class ShowTrackInfoRunnable implements Runnable
{
	final Radio131489 radio;
	final AudioItem item;
	
	ShowTrackInfoRunnable(final Radio131489 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		
		radio.trackTitle = item.getTitle();
		
		// Artist, album, genre and comment are blanked, overwriting values left from any earlier
		// track.
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackGenre = "";
		radio.trackComment = "";
		radio.trackDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
