/*
 * Moves Radio131492 from dialog 3 to dialog 2 once an item's StreamMetadata is ready. setTrackInfo
 * fills the fields, and this class only orders the dialog steps.
 */
package com.fenvetor.missouri;

final class LoadTrackRunnable131492 implements Runnable {
    
	final Radio131492 radio;
	final StreamMetadata trackInfo;
	final AudioItem item;
	
	LoadTrackRunnable131492( Radio131492 radio, AudioItem item, StreamMetadata info )
	{
		this.radio = radio;
		this.item = item;
		this.trackInfo = info;
	}
    
    @Override
    public void run()
    {
    	// Removes dialog 3, then fills and shows dialog 2 with the loaded metadata.
    	radio.removeDialog( 3 );
    	radio.setTrackInfo( item, trackInfo );
    	// The scroll is reset so the new track opens at the top.
    	radio.trackInfoScrollY = 0;
    	// Marks details as showing before dialog 2 opens.
    	radio.showingTrackInfo = true;
    	radio.showDialog( 2 );
    }

 }
