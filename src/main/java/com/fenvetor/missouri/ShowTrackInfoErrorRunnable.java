/*
 * Closes dialog 3 and tells the user, with a long toast, that track info could not be obtained.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable
{
	final Radio131489 radio;
	
	ShowTrackInfoErrorRunnable(final Radio131489 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
