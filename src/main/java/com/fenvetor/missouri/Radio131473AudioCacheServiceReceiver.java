/*
 * Holds a Radio131473 reference; onReceive copies that reference into a local and otherwise
 * ignores the broadcast.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver tied to one Radio131473 instance through its activity field.
 */
public class Radio131473AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio131473 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio131473 activity = this.activity;
	}
}
