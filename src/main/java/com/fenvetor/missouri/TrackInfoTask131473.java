/*
 * Shows dialog 2 with only the audio item's title and description. Artist, album, year and
 * shoutcast are emptied, the scroll is reset to the top, and pendingItem and trackInfoTask are
 * cleared once dialog 3 is removed. The steps match TrackInfoCallback131473 given a null result.
 */
package com.fenvetor.missouri;

final class TrackInfoTask131473
    implements Runnable
{

    TrackInfoTask131473(Radio131473 radio, AudioItem audioItem)
    {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTask = null;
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
    final Radio131473 radio;
}
