/*
 * Runnable that scrolls a ScrollView to the Radio131492 activity's trackInfoScrollY, read when it
 * runs, so the latest stored offset is used.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollToPositionRunnable131492 implements Runnable { 
    
	private final Radio131492 radio;
	private final ScrollView view;
	
    ScrollToPositionRunnable131492( Radio131492 radio, ScrollView view )
    {
    	this.radio = radio;
    	this.view = view;
    }
    
    @Override
    public void run()
    {
   	 	// Restores the saved vertical scroll; x stays at 0.
   	 	view.scrollTo( 0, radio.trackInfoScrollY );
    }

 }
