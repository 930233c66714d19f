/*
 * Takes a Radio131501 at construction, yet onReceive only compares the action with the two
 * SetRingtoneService names. Neither comparison leads to any change, so the activity is never
 * touched.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered between onStart and onStop for SetRingtoneService results. onReceive tells
 * RINGTONE_SET from ERROR and changes nothing.
 */
public class Radio131501SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio131501 radio;

    public Radio131501SetRingtoneReceiver(Radio131501 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent i)
    {
        String action = i.getAction();
        // A RINGTONE_SET action skips the second comparison; any other action evaluates it, and
        // the result is discarded.
        if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
        }
    }
}
