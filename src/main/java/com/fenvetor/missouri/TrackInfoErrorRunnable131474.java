/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as context.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorRunnable131474
implements Runnable
{
    TrackInfoErrorRunnable131474(Radio131474 radio)
    {
        this.radio = radio;
    }
	
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
	
	final Radio131474 radio;
}
