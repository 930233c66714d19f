/*
 * Reacts to every broadcast it receives, whatever its action or extras, by calling the static
 * Radio131493.showsCacheProgress.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for cache service events. It reads nothing from the intent.
 */
public class Radio131493AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio131493 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio131493.showsCacheProgress();
	}
}
