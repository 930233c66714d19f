package com.fenvetor.missouri;

/**
 * Called when loading of track info has finished
 */
final class TrackInfoCallback3 implements TrackInfoListener
{
	final Radio131489 radio;
	final AudioItem item;
	
	TrackInfoCallback3(final Radio131489 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void onTrackInfoLoaded(final TrackInfo trackInfo)
	{
		radio.removeDialog(3);
		Radio131489.access$4800(radio);
		
		radio.trackTitle = item.getTitle();
		// A null trackInfo clears artist, album and genre to empty strings, so details from an
		// earlier track never remain.
		if (trackInfo != null)
		{
			radio.trackArtist = trackInfo.getArtist();
			radio.trackAlbum = trackInfo.getAlbum();
			radio.trackGenre = trackInfo.getGenre();
		}
		else
		{
			radio.trackArtist = "";
			radio.trackAlbum = "";
			radio.trackGenre = "";
		}
		
		radio.trackComment = "";
		radio.trackDescription = item.getDescription();
		
		Radio131489.access$4400(radio);
		// showingTrackInfo is set before dialog 2 is shown.
		radio.showingTrackInfo = true;
		Radio131489.access$5200(radio);
		
		radio.showDialog(2);
	}
}
