/*
 * Receiver whose onReceive only copies its package-visible activity field into a local variable,
 * so any broadcast delivered here changes nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver holding a reference to the list activity.
 */
public class Radio131470AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio131470 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

		Radio131470 activity = this.activity;

	}

}
