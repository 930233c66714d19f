/*
 * Accepts the ringtone service's success and error broadcasts for the activity that registers it
 * in onStart, and takes no action for either one, so setting a sound gives no feedback from this
 * receiver.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio131485 radio;

    public SetRingtoneReceiver( final Radio131485 radio )
    {
        this.radio = radio;
    }

    @Override
    public void onReceive( final Context c, final Intent intent )
    {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if ( action != null )
        {
            if ( "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET"
                    .equals( action ) )
            {
                // No feedback is shown when a sound was set
            }
            else if ( "com.fenvetor.missouri.SetRingtoneService.ERROR"
                    .equals( action ) )
            {
                // No feedback is shown for errors
            }
        }
    }

}
