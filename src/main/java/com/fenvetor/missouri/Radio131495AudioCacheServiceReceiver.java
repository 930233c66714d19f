/*
 * Accepts cache-service broadcasts for Radio131495 without reacting to them: onReceive returns
 * immediately and reads nothing from the intent.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the AudioCacheService class.
 */
public class Radio131495AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Never assigned in this class; onReceive below ignores every broadcast.
	 */
	Radio131495 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Cache broadcasts are ignored by this activity.
    }
}
