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
		Radio131489.access$4800(radio);
		Radio131489.access$5200(radio);
		
		// Only the title and description come from the item. Every other field is blanked so
		// details from an earlier track never remain.
		radio.trackTitle = item.getTitle();
		
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackGenre = "";
		radio.trackComment = "";
		radio.trackDescription = item.getDescription();
		
		Radio131489.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
