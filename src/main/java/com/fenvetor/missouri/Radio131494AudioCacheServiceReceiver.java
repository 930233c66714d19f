/*
 * Declares a radio field for Radio131494 and an onReceive that returns at once.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; every intent is ignored.
 */
public class Radio131494AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * No code here assigns this field, so it stays null.
	 */
	Radio131494 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Audio cache broadcasts need no handling here.
	}
}
