package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive only calls access$4600.
 */
public class Radio131475$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131475 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Radio131475.access$4600();
    }
}
