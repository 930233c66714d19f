/*
 * Audio cache broadcasts for Radio131502 end here: onReceive reads neither the action nor any
 * extra and calls nothing on the activity.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive leaves every intent unhandled, so nothing changes on
 * screen.
 */
public class Radio131502AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131502 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted on by this screen.
    }
}
