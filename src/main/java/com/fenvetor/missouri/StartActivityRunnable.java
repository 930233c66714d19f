/*
 * Defers a startActivity call so it can be posted to a handler or view; the context and intent are
 * fixed when the runnable is built.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        context.startActivity(intent);
    }
}
