/*
 * Receiver the Radio131504 screen can register for audio cache broadcasts; every broadcast leads
 * to the same static query, whatever its action.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Intent messages from the AudioCache
 */
public class Radio131504AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131504 activity;
    
	/**
	 * Reads no intent data; it only queries the static usesAudioCache flag.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio131504.usesAudioCache();
	}
	
}
