/*
 * Single blink step for Radio131492's currentTimeView, keeping its phase in the activity's
 * pendingAutoplay field: true shows the view, false hides it. A null view makes the run do
 * nothing.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131492 implements Runnable
{
	final Radio131492 radio;
	
    BlinkRunnable131492(Radio131492 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public void run()
    {
    	if ( radio.currentTimeView != null ) {
    		if ( radio.pendingAutoplay ) {
    			radio.currentTimeView.setVisibility( View.VISIBLE );
    		} 
    		else {
    			radio.currentTimeView.setVisibility( View.INVISIBLE );
    		}
    		// Flips the flag after each run, so repeated runs alternate shown and hidden.
    		radio.pendingAutoplay = ! radio.pendingAutoplay;
		}
    }
 }
