/*
 * Accepts audio cache broadcasts for Radio131500 through an empty onReceive.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives.
 */
public class Radio131500AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * It is never set or read in this class.
	 */
	Radio131500 radio;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
