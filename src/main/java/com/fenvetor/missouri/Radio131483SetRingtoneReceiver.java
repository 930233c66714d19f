/*
 * Receives SetRingtoneService's result broadcasts for a Radio131483 activity held from
 * construction. Both action branches are empty, so a broadcast leaves the activity unchanged.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for RINGTONE_SET and ERROR from SetRingtoneService between onStart and onStop.
 */
public class Radio131483SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio131483 activity;
	
	public Radio131483SetRingtoneReceiver(Radio131483 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The literal is on the left, so a null action matches neither branch without throwing.
		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
		{
			
		}
	}		
}
