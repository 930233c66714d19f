/*
 * Receives SetRingtoneService broadcasts for a Radio131484 activity held from construction.
 * onReceive tests the action against RINGTONE_SET and then ERROR, and changes nothing in either
 * case.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Radio131484SetRingtoneReceiver extends BroadcastReceiver {

    final Radio131484 activity;

    public Radio131484SetRingtoneReceiver(Radio131484 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The literal is on the left, so a null action is handled without throwing.
        if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
        }
    }
}
