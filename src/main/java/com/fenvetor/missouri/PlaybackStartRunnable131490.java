/*
 * The item and metadata are fixed at construction, so the dialog shows the pair that was resolved
 * together; applyTrackInfo runs before showDialog(2) and the scroll resets to the top.
 */
package com.fenvetor.missouri;

/**
 * Removes dialog 3 and applies the resolved metadata to the item. It then sets showingTrackInfo
 * before showing dialog 2.
 */
final class PlaybackStartRunnable131490 implements Runnable
{
	final Radio131490 radio;
	final AudioItem item;
	final StreamMetadata resolved;
	
	PlaybackStartRunnable131490(final Radio131490 radio, final AudioItem item, final StreamMetadata resolved)
	{
		this.radio = radio;
		this.item = item;
		this.resolved = resolved;
	}
	
	public void run()
	{
		radio.removeDialog(3);
		radio.applyTrackInfo(item, resolved);
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
