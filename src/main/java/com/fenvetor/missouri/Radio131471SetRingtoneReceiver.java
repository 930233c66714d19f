/*
 * Receiver that sorts incoming ringtone-service broadcasts by action into RINGTONE_SET and ERROR
 * branches. Both branches are empty, so it changes nothing on the Radio131471 screen.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * SetRingtoneReceiver class
 *
 * BroadcastReceiver to receive UI updates from SetRingtoneService.
 * The receiver is registered in onStart() and unregistered in onStop() of the
 * containing Activity.
 *
 * @see SetRingtoneService
 *
 */
public class Radio131471SetRingtoneReceiver
extends BroadcastReceiver {

	final Radio131471 radio;

	public Radio131471SetRingtoneReceiver(Radio131471 audio) {
		this.radio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both actions registered in onStart are matched, but neither updates the activity, so the
		// only feedback is the toasts in setAsRingtone.
		String action = intent.getAction();
		// Any action other than these two falls past both tests with the same result: nothing
		// happens.
		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to show once the ringtone is set
		} else if ("com.fenvetor.missouri.SetRingtoneService.ERROR"
				.equals(action)) {
			// errors are not reported here
		}
	}
}
