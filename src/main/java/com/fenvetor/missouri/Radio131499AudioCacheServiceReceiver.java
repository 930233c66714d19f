/*
 * Receives audio cache broadcasts for Radio131499 and calls only the static
 * Radio131499.isCacheEnabled, so no state changes here.
 */
package com.fenvetor.missouri;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Has no constructor, so activity stays null unless assigned from within the package.
 */
public class Radio131499AudioCacheServiceReceiver
        extends BroadcastReceiver {

    /**
     * It is copied into a local in onReceive but never dereferenced, so a null value causes no
     * failure.
     */
    Radio131499 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

        Radio131499 receiverActivity = activity;

        Radio131499.isCacheEnabled();

    }

}
