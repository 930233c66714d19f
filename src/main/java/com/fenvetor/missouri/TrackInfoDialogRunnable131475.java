package com.fenvetor.missouri;

final class TrackInfoDialogRunnable131475
implements Runnable
{
    TrackInfoDialogRunnable131475(Radio131475 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
	
    /**
     * Shows dialog 2 with no fetched details: only the title and description come from the item, and every
     * other field is empty.
     */
    public final void run()
    {
        radio.removeDialog(3);
        Radio131475.clearTrackInfo(radio);
        Radio131475.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio131475.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
	
	final Radio131475 radio;
	final AudioItem item;
}
