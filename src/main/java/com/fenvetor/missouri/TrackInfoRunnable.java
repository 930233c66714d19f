package com.fenvetor.missouri;

/**
 * Shows dialog 2 for an item with only its title and info URL filled in. All other fields are
 * blank.
 */
final class TrackInfoRunnable
        implements
        Runnable
{

    final AudioItem item;
    final Radio131502 radio;

    TrackInfoRunnable(Radio131502 radio,
            AudioItem audioitem)
    {
        super();
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio131502.clearTrackInfo(radio);
        // Here the reset runs before the fields are filled, unlike in TrackInfoCallback8.
        Radio131502.resetTrackInfo(radio);
        radio.trackInfoTitle = item
                .getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getInfoUrl();
        Radio131502.prepareTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
