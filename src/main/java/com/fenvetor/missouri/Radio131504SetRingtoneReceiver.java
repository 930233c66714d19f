/*
 * Receives the SetRingtoneService result broadcasts for the Radio131504 screen and tells
 * RINGTONE_SET apart from the other actions; neither result changes anything on the screen.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Intent messages from the SetRingtoneService
 */
public class Radio131504SetRingtoneReceiver extends BroadcastReceiver {
	final Radio131504 activity;
	
	public Radio131504SetRingtoneReceiver(Radio131504 activity) {
		this.activity = activity;
	}
	
	/**
	 * Registered in the activity's onStart and unregistered in its onStop; the activity reference
	 * never changes for this receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action takes the same path as any action other than RINGTONE_SET.
		String action = intent.getAction();
		if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) { //$NON-NLS-1$
			"com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action); //$NON-NLS-1$
		}
	}
	
}
