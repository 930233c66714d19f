/*
 * Subclasses BroadcastReceiver with an empty onReceive, so whatever action or extras a delivered
 * intent carries, nothing in the activity or its views changes, and the Radio131478 field is never
 * consulted by the callback.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts. onReceive ignores every intent it gets.
 */
public class Radio131478AudioCacheServiceReceiver
	extends BroadcastReceiver
{
	Radio131478 android;

	/**
	 * This method is called when the BroadcastReceiver is receiving an Intent
	 * broadcast.
	 *
	 * @param context The Context in which the receiver is running.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{

	}
}
