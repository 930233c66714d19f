/*
 * Holds a Radio131481 reference from construction and handles both ringtone result actions with
 * empty branches.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService outcomes, RINGTONE_SET and ERROR. Both actions are matched, but
 * neither changes anything in the activity.
 */
public class Radio131481SetRingtoneReceiver extends BroadcastReceiver {

    final Radio131481 activity;

    public Radio131481SetRingtoneReceiver(Radio131481 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the literal, so a null or unknown action matches neither branch.
        final String action = intent.getAction();
        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
