/*
 * Receives audio cache service broadcasts for Radio131497 and does nothing with them.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Radio131497AudioCacheServiceReceiver extends BroadcastReceiver 
	{
	    /**
	     * activity is never assigned in this class and stays null.
	     */
	    Radio131497 activity;

		/**
		 * Every intent is accepted and dropped, so the unset activity field is never dereferenced.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Cache broadcasts are not acted on by this screen
		}
	}
