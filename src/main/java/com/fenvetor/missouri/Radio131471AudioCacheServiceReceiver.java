/*
 * Holds a Radio131471 reference in a package-visible field that no constructor in this class sets;
 * onReceive copies that field into a local variable and does nothing more.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver whose onReceive takes no action on any broadcast.
 */
public class Radio131471AudioCacheServiceReceiver
extends BroadcastReceiver {

	Radio131471 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio131471 radio = this.radio;
	}

}
