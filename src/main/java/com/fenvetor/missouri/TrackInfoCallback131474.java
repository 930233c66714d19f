package com.fenvetor.missouri;

final class TrackInfoCallback131474
implements TrackInfoListener
{
    TrackInfoCallback131474(Radio131474 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
	
    /**
     * Replaces dialog 3 with dialog 2 holding the item's title and description. A null trackInfo leaves
     * artist, album and year empty, and shoutcast is always empty.
     */
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        Radio131474.clearTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackInfo != null)
		{
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getDescription();
        Radio131474.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        // The reset runs after the views are updated and the flag is set, just before dialog 2
        // opens.
        Radio131474.resetTrackInfo(radio);
        radio.showDialog(2);
    }
	
	final Radio131474 radio;
	final AudioItem item;
}
