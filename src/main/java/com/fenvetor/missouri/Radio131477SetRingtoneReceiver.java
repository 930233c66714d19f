/*
 * Receives SetRingtoneService results for a Radio131477 activity and tells the two outcomes apart
 * only by the intent's action string.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService results. It is registered while the activity is started, and
 * both the success and the error broadcast are received and ignored.
 */
public class Radio131477SetRingtoneReceiver
	extends BroadcastReceiver
{
	/**
	 * Activity passed to the constructor; it is assigned once and never replaced.
	 */
	final Radio131477 radio;

	public Radio131477SetRingtoneReceiver(Radio131477 radio)
	{
		super();
		this.radio = radio;
	}

	/**
	 * This method is called when the BroadcastReceiver is receiving an Intent
	 * broadcast.
	 *
	 * @param context Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches neither branch, because each string literal calls equals on it
		// rather than the reverse. Any other action also falls through with no effect.
		String action = intent.getAction();
	
		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No action needed
		}
		else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
		{
			// No action needed
		}
	}
}
