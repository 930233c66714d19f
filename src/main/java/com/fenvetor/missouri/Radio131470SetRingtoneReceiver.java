/*
 * Receiver that reads the broadcast action and tests it against RINGTONE_SET and, when that fails,
 * against ERROR, without using either result. No field, view or service is touched, whatever
 * action arrives.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the RINGTONE_SET and ERROR broadcasts from SetRingtoneService, as registered in
 * Radio131470.onStart. Neither changes any activity state.
 */
public class Radio131470SetRingtoneReceiver extends BroadcastReceiver {

	final Radio131470 activity;
	
	public Radio131470SetRingtoneReceiver(Radio131470 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
		}
	}

}
