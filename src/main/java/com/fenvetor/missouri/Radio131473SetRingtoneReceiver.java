/*
 * Receives SetRingtoneService outcomes for a Radio131473 activity. Both recognised actions have
 * empty branches, so neither success nor error changes the screen.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService between onStart and
 * onStop.
 */
public class Radio131473SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * Stored at construction but not read by onReceive.
	 */
	final Radio131473 activity;
	
	public Radio131473SetRingtoneReceiver(Radio131473 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			
		}
		else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
		{
				
		}
				
	}

}
