/*
 * Holds the Radio131490 activity it was built with in a final field, and compares each received
 * action against the SetRingtoneService RINGTONE_SET and ERROR names.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives RINGTONE_SET and ERROR broadcasts from SetRingtoneService. onReceive compares the
 * action but changes nothing in the activity.
 */
public class Radio131490SetRingtoneReceiver extends BroadcastReceiver {
    final Radio131490 radio;
    
    public Radio131490SetRingtoneReceiver  (Radio131490 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches neither name.
        String action = intent.getAction();
        if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
        }
    }
}
