/*
 * Matches the ringtone service's two result actions for Radio131497 with an empty branch for each,
 * so the activity reference is kept but never used.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * Registered in onStart and removed in onStop. Both ringtone broadcasts are received and
	 * dropped.
	 */
	public class Radio131497SetRingtoneReceiver extends BroadcastReceiver 
	{
	    /**
	     * Stored at construction, but onReceive does not read it.
	     */
	    final Radio131497 activity;
		
	    public Radio131497SetRingtoneReceiver(Radio131497 activity) 
	    {
	    	super();
	    	this.activity = activity;
	    }

		@Override
		public void onReceive(Context context, Intent intent) 
		{
	        String action = intent.getAction();
	        // Ringtone results need no handling here
	        if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action))
	        {
	        }
	        else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action))
	        {
	        }
		}
	}
