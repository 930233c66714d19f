/*
 * Takes the same steps as LoadTrackRunnable131492, but fills the fields through static helpers on
 * Radio131493 that take the screen as their first argument.
 */
package com.fenvetor.missouri;

final class LoadTrackRunnable131493 implements Runnable {
    
	final Radio131493 radio;
	final StreamMetadata trackInfo;
	final AudioItem item;
	
	LoadTrackRunnable131493( Radio131493 radio, AudioItem item, StreamMetadata info )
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
    	Radio131493.setTrackInfo( radio, item, trackInfo );
    	Radio131493.resetTrackInfoScrollY( radio );
    	// Marks details as showing before dialog 2 opens.
    	radio.showingTrackInfo = true;
    	radio.showDialog( 2 );
    }

 }
