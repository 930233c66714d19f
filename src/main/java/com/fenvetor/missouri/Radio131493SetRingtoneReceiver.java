/*
 * Holds the Radio131493 activity given at construction and checks each broadcast's action against
 * the set-ringtone service's two actions; neither match changes the activity or any other state.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts of SetRingtoneService and is registered in
 * onStart.
 */
public class Radio131493SetRingtoneReceiver extends BroadcastReceiver {

	final Radio131493 activity;

	public Radio131493SetRingtoneReceiver(Radio131493 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
		}
	}

}
