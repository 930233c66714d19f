package com.fenvetor.missouri;

/**
 * Fallback when no track info is available: shows dialog 2 with only the item's title and
 * description.
 */
final class TrackInfoTask131472
    implements Runnable
{

    TrackInfoTask131472(Radio131472 radio, AudioItem audioItem)
    {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        // Same sequence as TrackInfoCallback131472 with a null result, except the task is cleared
        // before the fields are filled.
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = audioItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final Radio131472 radio;
}
