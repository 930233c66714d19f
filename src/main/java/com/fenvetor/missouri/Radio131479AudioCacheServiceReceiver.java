/*
 * Subclass of BroadcastReceiver whose onReceive is empty, so every delivered intent is dropped
 * without reading its action or extras.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts without acting on them.
 */
public class Radio131479AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131479 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here
    }
}
