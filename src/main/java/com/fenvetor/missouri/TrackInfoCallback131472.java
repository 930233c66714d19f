/*
 * Takes a track lookup result and shows it in dialog 2. It closes dialog 3, clears pendingItem and
 * takes title and description from the audio item. Artist, album and year come from the result,
 * shoutcast is emptied, and the scroll is reset to the top. It marks the info as showing and
 * clears pendingTask before opening the dialog.
 */
package com.fenvetor.missouri;

final class TrackInfoCallback131472
    implements TrackInfoListener
{
    TrackInfoCallback131472(Radio131472 radio, AudioItem audioItem)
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
        // A null result empties the three fields instead of leaving the previous track's values.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final Radio131472 radio;
}
