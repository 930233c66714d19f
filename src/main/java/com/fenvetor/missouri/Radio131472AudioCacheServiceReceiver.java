/*
 * Broadcast receiver with a package-visible activity field and no constructor of its own; each
 * broadcast only loads that field into a local variable.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only reads the activity field and takes no other action.
 */
public class Radio131472AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131472 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio131472 activity = this.activity;
    }
}
