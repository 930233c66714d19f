/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorToast131472
    implements Runnable
{

    TrackInfoErrorToast131472(Radio131472 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio131472 radio;
}
