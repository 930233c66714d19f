package com.fenvetor.missouri;

/**
 * Swaps dialog 3 for dialog 2 after the item's metadata has arrived.
 */
final class PlayItemRunnableAlt implements Runnable {
    final Radio131500 radio;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemRunnableAlt(Radio131500 radio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.radio = radio;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        // Removing dialog 3 first keeps both dialogs from showing at once.
        this.radio.removeDialog(3);
        Radio131500.scheduleMetadataUpdate(this.radio, this.item, this.result);
        Radio131500.clearTrackInfoView(this.radio);
        // Set before showDialog(2), so the flag holds when the dialog appears.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Radio131500.setTrackTitle(this.radio, this.item.getId());
    }
}
