/*
 * Listener for Radio131502's track-info lookup. It clears pendingInfoItem at once, then writes the
 * activity's shared fields and shows dialog 2. The two branches differ only in whether artist,
 * album and year come from the result or are empty strings, and both drop infoTask just before the
 * dialog opens.
 */
package com.fenvetor.missouri;

/**
 * Fills the track-info fields from a lookup result, removes dialog 3 and shows dialog 2.
 */
final class TrackInfoCallback131502
        implements
        TrackInfoListener
{

    final AudioItem item;
    final Radio131502 radio;

    TrackInfoCallback131502(Radio131502 radio,
            AudioItem audioitem)
    {
        super();
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.pendingInfoItem = null;
        // A null result still opens the dialog, with only title and description set and the other
        // fields empty.
        if (info != null)
        {
            // The title always comes from the item, never from the lookup result.
            radio.trackInfoTitle = item
                    .getTitle();
            radio.trackInfoArtist = info
                    .getArtist();
            radio.trackInfoAlbum = info
                    .getAlbum();
            // Values from info are stored as returned; TrackInfo keeps nulls, so any of these
            // three may be null.
            radio.trackInfoYear = info.getYear();
            // The shoutcast field is blank in both branches.
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            // The scroll reset and the flag come before showDialog(2), so the dialog is built from
            // the new state.
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.infoTask = null;
            radio.showDialog(2);
        }
        else
        {
            radio.trackInfoTitle = item
                    .getTitle();
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
            radio.trackInfoShoutcast = "";
            radio.trackInfoDescription = item.getDescription();
            radio.trackInfoScrollY = 0;
            radio.showingTrackInfo = true;
            radio.infoTask = null;
            radio.showDialog(2);
        }
    }
}
