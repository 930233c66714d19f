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
    public final void onInfoReceived(final TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        Radio131473.access$4800(radio);
        radio.trackInfoTitle = audioItem.getTitle();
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
        Radio131473.access$4400(radio);
        radio.showingTrackInfo = true;
        Radio131473.access$5200(radio);
        radio.showDialog(2);
    }

    final AudioItem audioItem;
    final Radio131473 radio;
}
