/*
 * Receives audio cache broadcasts for Radio131496 and returns without reading the intent.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive takes no action on any intent.
 */
public class Radio131496AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No code here assigns this field, so it stays null.
     */
    Radio131496 radio;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache status changes need no handling here
    }
}
