/*
 * Accepts audio cache broadcasts for Radio131482 and performs no work on them.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives AudioCache broadcast messages.
 */

public class Radio131482AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Package-visible and not assigned in this class; onReceive does not read it.
     */
    Radio131482 activity;

    /**
     * Broadcasts reach this receiver, but neither the context nor the intent is used.
     */
    @Override
    public void onReceive( final Context context, final Intent intent ) {

    	// Nothing is done with these broadcasts.
    }
}
