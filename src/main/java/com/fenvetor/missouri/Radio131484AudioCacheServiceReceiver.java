/*
 * Receives audio cache service broadcasts for a Radio131484 activity; onReceive takes no action on
 * any broadcast.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio131484AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * No constructor here sets this, so it starts as null.
     */
    Radio131484 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
