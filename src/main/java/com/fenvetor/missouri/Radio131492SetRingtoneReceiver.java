/*
 * Compares the intent's action with the ringtone service's RINGTONE_SET and ERROR actions, but
 * both branches are empty. Each broadcast therefore returns without reading an extra or touching
 * the Radio131492 activity.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Registered for both ringtone results, but neither changes the screen.
     */
    public class Radio131492SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio131492 radio;

    public Radio131492SetRingtoneReceiver(Radio131492 current)
    {
        radio = current;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
