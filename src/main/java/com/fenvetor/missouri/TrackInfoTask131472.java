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
        // Same sequence as TrackInfoCallback131472 with a null result, except access$5200 runs
        // before the fields are filled.
        radio.removeDialog(3);
        Radio131472.access$4800(radio);
        Radio131472.access$5200(radio);
        radio.trackInfoTitle = audioItem.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = audioItem.getDescription();
        Radio131472.access$4400(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final Radio131472 radio;
}
