/*
 * Listener that takes a finished lookup for one item and writes the activity's track fields
 * (title, artist, album, genre, comment, description). It then swaps dialog 3 for dialog 2,
 * clearing the pending item and task along the way.
 */
package com.fenvetor.missouri;

/**
 * Called when loading of track info has finished
 */
final class TrackInfoCallback131489 implements TrackInfoListener
{
	final Radio131489 radio;
	final AudioItem item;
	
	TrackInfoCallback131489(final Radio131489 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void onTrackInfo(final TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		
		radio.trackTitle = item.getTitle();
		// A null trackInfo clears artist, album and genre to empty strings, so details from an
		// earlier track never remain.
		if (trackInfo != null)
		{
			radio.trackArtist = trackInfo.getArtist();
			radio.trackAlbum = trackInfo.getAlbum();
			radio.trackGenre = trackInfo.getYear();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackGenre = "";
		}
		
		radio.trackComment = "";
		radio.trackDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		// showingTrackInfo is set before dialog 2 is shown.
		radio.showingTrackInfo = true;
		// The task reference is dropped only after every field is written, just before the dialog
		// opens.
		radio.trackInfoTask = null;
		
		radio.showDialog(2);
	}
}
