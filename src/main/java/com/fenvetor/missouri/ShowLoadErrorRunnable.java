/*
 * Runnable that swaps dialog 3 for dialog 2 on the activity. It resets the pending track and the
 * metadata task, then writes the shared track-info fields before the dialog reads them.
 */
package com.fenvetor.missouri;

/**
 * Shows dialog 2 for an item with only its title and description filled in. All other fields are
 * blank.
 */
final class ShowLoadErrorRunnable
        implements
        Runnable
{

    final AudioItem item;
    final Radio131503 radio;

    ShowLoadErrorRunnable(Radio131503 radio,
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
        radio.pendingTrack = null;
        // Here the reset runs before the fields are filled, unlike in TrackInfoCallback131503.
        radio.metadataTask = null;
        radio.trackInfoTitle = item
                .getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll offset returns to 0, so the new text starts at the top rather than where a
        // previous dialog left it.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
