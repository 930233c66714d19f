/*
 * Keeps the Radio131494 activity passed to its constructor and compares each broadcast's action
 * with the set-ringtone service's RINGTONE_SET and ERROR actions. No outcome of those comparisons
 * changes the activity or any other state.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts; it is registered in
 * onStart and unregistered in onStop.
 */
public class Radio131494SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor.
	 */
	final Radio131494 radio;

	public Radio131494SetRingtoneReceiver(Radio131494 parent) {
		super();
		radio = parent;
		return;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
 
		String broadcastRingtoneSet = "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET";
		if (!(broadcastRingtoneSet.equals(action))) { 

			String broadcastError = "com.fenvetor.missouri.SetRingtoneService.ERROR";
			broadcastError.equals(action);
		}

		return;
	}

}
