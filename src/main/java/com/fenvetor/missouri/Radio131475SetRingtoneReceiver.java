/*
 * Matches the two SetRingtoneService actions by calling equals on the literal, so a null action
 * matches neither. Neither branch reads the intent or touches the activity reference held in the
 * final field.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService; registered in onStart
 * and unregistered in onStop.
 */
public class Radio131475SetRingtoneReceiver extends BroadcastReceiver {
    final Radio131475 activity;

    public Radio131475SetRingtoneReceiver(Radio131475 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
