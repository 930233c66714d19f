/*
 * Shows track info straight from an AudioItem without metadata: closes dialog 3, clears the
 * pending state, takes title and description from the item, resets scroll and shows dialog 2.
 */
package com.fenvetor.missouri;

final class ShowTrackRunnable implements Runnable {
    final Radio131499 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio131499 radio, AudioItem audioItem) {
        this.radio = radio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.pendingItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
        // Blanked so no value from an earlier track stays in these fields.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.trackInfoScrollY = 0;
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
