/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR results for Radio131496 and discards the
 * only test it makes, so whichever result arrives, the activity is left unchanged.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for both ringtone results; neither action changes any state or shows
 * anything here.
 */
public class Radio131496SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Held from the constructor, but onReceive does not read it.
	 */
	final Radio131496 radio;

	public Radio131496SetRingtoneReceiver(Radio131496 radioRadio) {
		radio = radioRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Ringtone results are not reported by this activity
		if (!"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action);
		}
	}

}
