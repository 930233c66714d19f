/*
 * Single blink step for Radio131493's timeView, reading the activity's autoPlay field as the
 * visibility to apply, true for visible. With no view the run changes nothing, autoPlay included.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131493 implements Runnable
{
	final Radio131493 radio;
	
    BlinkRunnable131493(Radio131493 radio)
    {
    	this.radio = radio;
    }
    
    @Override
    public void run()
    {
    	if ( radio.timeView != null ) {
    		if ( radio.autoPlay ) {
    			radio.timeView.setVisibility( View.VISIBLE );
    		} 
    		else {
    			radio.timeView.setVisibility( View.INVISIBLE );
    		}
    		// Flips autoPlay after each run, so repeated runs alternate shown and hidden.
    		radio.autoPlay = ! radio.autoPlay;
		}
    }
 }
