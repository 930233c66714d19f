/*
 * Tests the action against the ringtone service's RINGTONE_SET and ERROR names and discards the
 * outcome, so neither result changes Radio131499.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop for the RINGTONE_SET and ERROR broadcasts of
 * SetRingtoneService.
 */
public class Radio131499SetRingtoneReceiver
        extends BroadcastReceiver {

    /**
     * Kept from the constructor, but onReceive does not read it.
     */
    final Radio131499 activity;

    public Radio131499SetRingtoneReceiver(

                                    final Radio131499 activity) {

        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET"

                .equals(action)) {

            "com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);

        }

    }

}
