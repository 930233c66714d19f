package com.fenvetor.missouri;

/**
 * Removes dialog 3 and applies the resolved metadata to the item. It then sets showingTrackInfo
 * before showing dialog 2, and finally passes the item key to access$3900.
 */
final class PlaybackStartRunnable implements Runnable
{
	final Radio131489 radio;
	final AudioItem item;
	final StreamMetadata resolved;
	
	PlaybackStartRunnable(final Radio131489 radio, final AudioItem item, final StreamMetadata resolved)
	{
		this.radio = radio;
		this.item = item;
		this.resolved = resolved;
	}
	
	public void run()
	{
		radio.removeDialog(3);
		Radio131489.access$3000(radio, item, resolved);
		
		Radio131489.access$4400(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		
		Radio131489.access$3900(radio, item.getKey());
	}
}
