/*
 * Holds the Radio131503 activity it is created with and sorts the ringtone service's two result
 * actions, RINGTONE_SET and ERROR, into separate branches.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for both ringtone results but ignores them; neither success nor failure changes the
 * screen.
 */
public class Radio131503SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio131503 activity;
	
	public Radio131503SetRingtoneReceiver(final Radio131503 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
    	// A null action or any other action matches neither branch and returns at once.
    	final String action = intent.getAction();
		if ("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.fenvetor.missouri.SetRingtoneService.ERROR".equals(action)) {
			
		}
    }
}
