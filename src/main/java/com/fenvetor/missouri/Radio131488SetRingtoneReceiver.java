/*
 * Sorts SetRingtoneService's result broadcasts for a Radio131488 screen, which it holds from
 * construction, by comparing each action string with the ringtone-set and error actions.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Both ringtone result actions are matched, but neither changes anything on screen.
 */
public class Radio131488SetRingtoneReceiver extends BroadcastReceiver {
    final Radio131488 activity;

    public Radio131488SetRingtoneReceiver(Radio131488 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing from the constant side means an intent with a null action matches neither
        // branch instead of throwing.
        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
