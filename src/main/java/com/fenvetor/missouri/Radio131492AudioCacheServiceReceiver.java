/*
 * Defines a broadcast receiver whose onReceive body is empty, so delivering any intent to it
 * changes nothing.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    /**
     * Receives nothing it acts on; every broadcast is ignored.
     */
    public class Radio131492AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio131492 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
