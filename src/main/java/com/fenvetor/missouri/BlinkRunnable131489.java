/*
 * Single blink step for Radio131489's timeView. The showTimeView field on the activity gives the
 * visibility to apply, true for visible. Without a view nothing changes, and the runnable does not
 * repost itself.
 */
package com.fenvetor.missouri;

import android.view.View;

final class BlinkRunnable131489 implements Runnable
{
	final Radio131489 radio;
	
	BlinkRunnable131489(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		if (radio.timeView != null)
		{
			if (radio.showTimeView)
				radio.timeView.setVisibility(View.VISIBLE);
			else
				radio.timeView.setVisibility(View.INVISIBLE);
			
			// The flag flips on every run, so repeated runs alternate the time view between
			// visible and invisible.
			radio.showTimeView = !radio.showTimeView;
		}
	}
}
