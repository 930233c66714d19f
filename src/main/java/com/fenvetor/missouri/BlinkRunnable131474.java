/*
 * Each run that finds a time view sets it visible or invisible from the activity's blinkVisible
 * flag, then flips the flag so successive runs alternate.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131474
implements Runnable
{
    BlinkRunnable131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void run()
    {
        if (radio.timeView != null)
        {
            if (radio.blinkVisible)
                radio.timeView.setVisibility(View.VISIBLE);
			else
                radio.timeView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible ? true : false;
        }
    }
	
	final Radio131474 radio;
}
