/*
 * Every audio cache broadcast triggers the same static Radio131501 check, whatever its action or
 * extras, since onReceive never looks at the intent.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive only calls the static hasAudioCache.
 */
public class Radio131501AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio131501 radio;

    @Override
    public void onReceive(Context context, Intent i)
    {
        Radio131501.hasAudioCache();
    }
}
