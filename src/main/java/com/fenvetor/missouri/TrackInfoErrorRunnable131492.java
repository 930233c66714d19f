/*
 * Failure-path Runnable for Radio131492's lookup. It leaves the shared track-info fields and the
 * loader reference untouched.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorRunnable131492 implements Runnable {
    
	private final Radio131492 radio;
	
    TrackInfoErrorRunnable131492( Radio131492 radio )
    {
    	this.radio = radio;
    }
    
    @Override
    public void run()
    {
		// Dismisses dialog 3, then reports the failure in a long toast.
		radio.removeDialog( 3 );
		Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }

 }
