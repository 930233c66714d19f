/*
 * Listens for the two SetRingtoneService result actions and leaves the Radio131479 activity
 * untouched for both.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results. Both the success and the error broadcasts
 * are received and ignored.
 */
public class Radio131479SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Assigned once in the constructor.
     */
    final Radio131479 activity;

    public Radio131479SetRingtoneReceiver(final Radio131479 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action, or any action other than the two below, matches neither branch and is
        // ignored as well.
        String action =  intent.getAction();
        if( "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action) ) {
            // No action needed
        }
        else if( "com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action) ) {
            // No action needed
        }
    }
}
