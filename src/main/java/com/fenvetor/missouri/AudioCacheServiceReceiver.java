/*
 * Receives cache broadcasts and takes no action on any of them; the package-visible radio field is
 * not read in onReceive.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio131485 radio;

    @Override
    public void onReceive( final Context c, final Intent intent )
    {
        // Cache broadcasts need no handling here
    }

}
