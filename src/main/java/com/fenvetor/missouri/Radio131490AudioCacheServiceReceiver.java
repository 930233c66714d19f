/*
 * Receiver whose package-visible radio field is not set by any constructor, so it stays null
 * unless code in the same package assigns it.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds a Radio131490 in radio; onReceive only reads that field.
 */
public class Radio131490AudioCacheServiceReceiver extends
        BroadcastReceiver {
    Radio131490 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio131490 radio = this.radio;
    }
}
