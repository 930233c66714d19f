/*
 * Runnable that scrolls a ScrollView to the Radio131504 activity's trackInfoScrollY, read when it
 * runs, so the latest stored offset is the one used.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollPost implements Runnable { 
    
	private final Radio131504 radio;
	private final ScrollView view;
	
    ScrollPost( Radio131504 radio, ScrollView view )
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
