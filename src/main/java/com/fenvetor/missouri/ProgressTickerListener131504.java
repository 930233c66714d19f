/*
 * Blinks a Radio131504 screen's currentTimeView. Each run shows the view when autoPlayRequested is
 * true and hides it otherwise. The field belongs to the screen, so every run also changes what the
 * rest of the screen reads from it. A null view leaves the field unchanged.
 */
package com.fenvetor.missouri;

import android.view.View;

final class ProgressTickerListener131504 implements Runnable
{
	final Radio131504 radio;
	
    ProgressTickerListener131504(Radio131504 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public void run()
    {
    	if ( radio.currentTimeView != null ) {
    		if ( radio.autoPlayRequested ) {
    			radio.currentTimeView.setVisibility( View.VISIBLE );
    		} 
    		else {
    			radio.currentTimeView.setVisibility( View.INVISIBLE );
    		}
    		// Flips the flag after each run, so repeated runs alternate shown and hidden.
    		radio.autoPlayRequested = ! radio.autoPlayRequested;
		}
    }
 }
