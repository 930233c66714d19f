/*
 * Audio cache broadcasts for Radio131503 are dropped here; onReceive reads neither the action nor
 * the extras and touches no state.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives no actions: onReceive ignores every broadcast, and activity is never set in this class.
 */
public class Radio131503AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio131503 activity;
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    }
}
