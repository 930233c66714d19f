package com.fenvetor.missouri;

/**
 * Shows dialog 2 for an item with only its title and description filled in. All other fields are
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
        radio.pendingInfoItem = null;
        // Here the reset runs before the fields are filled, unlike in TrackInfoCallback131502.
        radio.infoTask = null;
        radio.trackInfoTitle = item
                .getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
