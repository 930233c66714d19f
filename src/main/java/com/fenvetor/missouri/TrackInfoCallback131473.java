/*
 * Puts a lookup result into the screen's track info fields and opens dialog 2 after removing
 * dialog 3. Title and description come from the audio item, and artist, album and year from the
 * result. Shoutcast is emptied, the scroll starts at 0, and pendingItem and trackInfoTask are
 * cleared.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131473
    implements TrackInfoListener
{

    TrackInfoCallback131473(Radio131473 radio, AudioItem audioItem)
    {
        this.radio = radio;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = audioItem.getTitle();
        // When the result is null, the three fields become empty strings, so no stale values from
        // an earlier track show.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final Radio131473 radio;
}
