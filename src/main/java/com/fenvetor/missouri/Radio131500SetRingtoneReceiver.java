/*
 * Takes a Radio131500 at construction, but neither SetRingtoneService result reads it or any
 * intent extra, so a ringtone outcome leaves the activity as it was.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService. Both are received
 * and ignored.
 */
public class Radio131500SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * It is set once by the constructor, and neither branch reads it.
	 */
	final Radio131500 radio;

	public Radio131500SetRingtoneReceiver(Radio131500 radio)
	{
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null action matches neither constant.
		String action = intent.getAction();

		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
