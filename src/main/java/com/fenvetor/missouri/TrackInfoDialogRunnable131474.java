package com.fenvetor.missouri;

final class TrackInfoDialogRunnable131474
implements Runnable
{
    TrackInfoDialogRunnable131474(Radio131474 radio, AudioItem item)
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
        Radio131474.clearTrackInfo(radio);
        Radio131474.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getDescription();
        Radio131474.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
	
	final Radio131474 radio;
	final AudioItem item;
}
