/*
 * Broadcast receiver bound to a Radio131475 activity through a package-private field that no
 * constructor assigns, so it starts null.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive takes no action.
 */
public class Radio131475AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131475 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
