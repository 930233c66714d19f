/*
 * Polls a Radio131492 screen's audioService once per run. It shows the position on the seek bar,
 * when present, and in the time text formatted by TimeFormatter. While playing, it reposts the
 * screen's updateTimeRunnable after one second, through the seek bar or else currentTimeView. A
 * null service stops the chain with nothing updated.
 */
package com.fenvetor.missouri;

final class ProgressUpdateRunnable131492 implements Runnable {
    
	final Radio131492 radio;
	
    ProgressUpdateRunnable131492( Radio131492 radio )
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
        			radio.setTimeText( TimeFormatter.format( position ) );
    			}
    			else {
    				// The seek bar still receives -1 as its progress here.
    				radio.seekBar.setProgress( position );
        			radio.setTimeText( "0:00" );
    			}
    			if ( radio.audioService.isPlaying() ) {
    		   	 	// Reposts itself every second only while playing, so the loop ends when
    		   	 	// playback stops.
    		   	 	radio.seekBar.postDelayed( radio.updateTimeRunnable, 1000 );
    			}
    		}
    		else {
    			// Without a seek bar only the time text is updated.
    			int position = radio.audioService.getPosition();
    			if ( position != -1 ) {
        			radio.setTimeText( TimeFormatter.format( position ) );
    			}
    			else {
        			radio.setTimeText( "0:00" );
    			}
    			if ( radio.audioService.isPlaying() ) {
    		   	 	// currentTimeView carries the repost here, so it has to be non-null while
    		   	 	// playing.
    		   	 	radio.currentTimeView.postDelayed( radio.updateTimeRunnable, 1000 );
    			}
    		}
       	}
    }

 }
