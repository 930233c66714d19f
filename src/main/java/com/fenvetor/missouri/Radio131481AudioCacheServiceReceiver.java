/*
 * Receives audio cache service broadcasts without reacting to them.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @class Receives broadcast updates from the AudioCacheService.
 */
public class Radio131481AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No constructor here assigns this field, so it stays null unless set from elsewhere in the
     * package.
     */
    Radio131481 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The local shadows the field and nothing follows it, so every broadcast leaves the
        // activity unchanged.
        Radio131481 activity = this.activity;
    }
}
