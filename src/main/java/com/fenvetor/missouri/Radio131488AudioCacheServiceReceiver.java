/*
 * Receives audio cache broadcasts. No constructor sets its package-visible activity field, so the
 * field stays null until assigned.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every broadcast.
 */
public class Radio131488AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio131488 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
