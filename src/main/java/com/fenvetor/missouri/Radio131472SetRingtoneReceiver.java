/*
 * Receives SetRingtoneService results for a Radio131472 activity and takes no action for either
 * outcome.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart so ringtone results reach this activity; both RINGTONE_SET and ERROR
 * broadcasts are received without any action.
 */
public class Radio131472SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Stored at construction, but neither branch of onReceive reads it.
     */
    final Radio131472 activity;

    public Radio131472SetRingtoneReceiver(Radio131472 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(intent.getAction())) {
            // Ignored.
        } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(intent.getAction())) {
            // Ignored.
        }
    }
}
