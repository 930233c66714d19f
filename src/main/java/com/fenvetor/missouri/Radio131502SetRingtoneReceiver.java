/*
 * Both SetRingtoneService results for Radio131502 are handled with empty statements, so neither
 * reads an extra or changes the activity.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches the two actions registered in onStart. Both branches ignore the intent, so success or
 * failure shows nothing.
 */
public class Radio131502SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; neither branch reads it.
     */
    final Radio131502 activity;

    public Radio131502SetRingtoneReceiver(Radio131502 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ;
        } else if("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
            ;
        }

    }
}
