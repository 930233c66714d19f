/*
 * Holds one item and its loaded stream metadata until run, which fills the activity's track-info
 * fields from them and marks the info dialog as showing.
 */
package com.fenvetor.missouri;

final class TrackLoadedRunnable131475
implements Runnable
{
    TrackLoadedRunnable131475(Radio131475 radio, AudioItem item, StreamMetadata result)
    {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Swaps dialog 3 for the filled dialog 2.
     */
    public final void run()
    {
        radio.removeDialog(3);
        // Fields are filled before updateTrackInfoViews so the views display this item's data.
        Radio131475.fillTrackInfo(radio, item, result);
        Radio131475.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

	final Radio131475 radio;
	final AudioItem item;
	final StreamMetadata result;
}
