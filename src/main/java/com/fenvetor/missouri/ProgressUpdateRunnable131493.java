/*
 * Polls a Radio131493 screen's audioService once per run. It shows the position on the seek bar,
 * when present, and in the time text. Formatting and display go through the screen's static
 * formatTime and showTimeText, with the screen passed in explicitly. While playing, it reposts the
 * screen's positionUpdater after one second through the seek bar or timeView. A null service ends
 * the chain.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable131493 implements Runnable {
    
	final Radio131493 radio;
	
    ProgressUpdateRunnable131493( Radio131493 radio )
    {
    	this.radio = radio;
    }
    
    @Override
    public void run()
    {
    	if ( radio.audioService != null ) {
    		if ( radio.seekBar != null ) {
    			int position = radio.audioService.getPosition();
    			// -1 means no position; the time then reads 0:00.
    			if ( position != -1 ) {
    				radio.seekBar.setProgress( position );
        			Radio131493.showTimeText( radio, Radio131493.formatTime( position ) );
    			}
    			else {
    				// The seek bar still receives -1 as its progress here.
    				radio.seekBar.setProgress( position );
        			Radio131493.showTimeText( radio, "0:00" );
    			}
    			if ( radio.audioService.isPlaying() ) {
    		   	 	// Reposts itself every second only while playing, so the loop ends when
    		   	 	// playback stops.
    		   	 	radio.seekBar.postDelayed( radio.positionUpdater, 1000 );
    			}
    		}
    		else {
    			// Without a seek bar only the time text is updated.
    			int position = radio.audioService.getPosition();
    			if ( position != -1 ) {
        			Radio131493.showTimeText( radio, Radio131493.formatTime( position ) );
    			}
    			else {
        			Radio131493.showTimeText( radio, "0:00" );
    			}
    			if ( radio.audioService.isPlaying() ) {
    		   	 	// timeView carries the repost here, so it has to be non-null while playing.
    		   	 	radio.timeView.postDelayed( radio.positionUpdater, 1000 );
    			}
    		}
       	}
    }

 }
