/*
 * Receives SetRingtoneService result broadcasts for a Radio131482 activity, which it holds from
 * construction. onReceive checks the action against RINGTONE_SET and then ERROR, and changes no
 * state in either case.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives set ringtone broadcast messages.
 */

public class Radio131482SetRingtoneReceiver extends BroadcastReceiver {

	/** The activity that will receive the broadcast messages. */
	final Radio131482 activity;
	
	/**
	 * Constructor.
	 * 
	 * @param aa the activity that will receive broadcast messages
	 */
	
	public Radio131482SetRingtoneReceiver( final Radio131482 aa ) { 
		super();
		activity = aa;
	}
	
	/**
	 * Checks for the ringtone-set and error broadcasts; neither is acted on.
	 * 
	 * @param context the calling context
	 * @param intent the intent
	 */
	
	@Override
	public void onReceive( final Context context, final Intent intent ) {

		// Both registered actions arrive here, and neither changes the activity's state.
		final String action = intent.getAction();
		// The literal is on the left of each equals call, so a null action fails both tests
		// instead of throwing.
		if ( !"com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET"
				.equals( action ) ) {
			"com.fenvetor.missouri.SetRingtoneService.ERROR".equals( action );
		}
	}
}
