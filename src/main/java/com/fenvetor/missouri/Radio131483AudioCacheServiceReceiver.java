/*
 * Receives audio cache service broadcasts. No constructor sets its package-visible activity field,
 * so the field stays null until same-package code assigns it.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that holds its activity in the activity field.
 */
public class Radio131483AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio131483 activity;

	@Override
	public void onReceive(Context context, Intent data7)
	{
		Radio131483 radio7 = activity;
	} // onReceive method	
}
