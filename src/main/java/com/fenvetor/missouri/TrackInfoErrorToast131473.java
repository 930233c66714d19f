/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.fenvetor.missouri;

import android.widget.Toast;

final class TrackInfoErrorToast131473
    implements Runnable
{

    TrackInfoErrorToast131473(Radio131473 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Radio131473 radio;
}
