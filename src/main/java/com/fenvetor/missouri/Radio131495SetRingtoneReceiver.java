/*
 * Holds the Radio131495 activity given at construction and routes each set-ringtone broadcast by
 * its action; any other action falls through both checks.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receive information from the SetRingtoneService class.
 */
public class Radio131495SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The field is final, so the reference is kept for the life of the receiver and never
	 * reassigned.
	 */
	final Radio131495 activity;
	
	public Radio131495SetRingtoneReceiver(Radio131495 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Both outcomes are received but change nothing visible; setSoundAsRingtone toasts only
		// failures found before the service starts.
		if("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			
		}
		else if("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
		{
			
		}
	}
}
