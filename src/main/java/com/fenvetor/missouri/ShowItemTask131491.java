/*
 * Runnable that replaces dialog 3 with track-info dialog 2 for one item. It fills the activity's
 * shared display fields from the item alone, after first dropping the pending item and task
 * references.
 */
package com.fenvetor.missouri;

final class ShowItemTask131491
implements Runnable {
    final Radio131491 radio;
    final AudioItem item;

    ShowItemTask131491(Radio131491 radio2, AudioItem audioItem) {
        this.radio = radio2;
        this.item = audioItem;
    }

    /**
     * Shows the info dialog for an item without fetched metadata: only title and description are
     * set, and every other field is cleared so no earlier values remain.
     */
    public final void run() {
        this.radio.removeDialog(3);
        // Both references are dropped before the dialog opens, so the activity holds no pending
        // item or task while dialog 2 shows.
        this.radio.pendingTrackInfoItem = null;
        this.radio.trackInfoTask = null;
        this.radio.trackInfoTitle = this.item.getTitle();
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
