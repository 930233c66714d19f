/*
 * Reports whether the display is at most 500 pixels high, reading metrics from the window for an
 * Activity and from resources for any other Context.
 */
package com.fenvetor.missouri;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    public static boolean isSmallScreen(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context != null) {
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            } else {
                Resources resources = context.getResources();
                metrics = new DisplayMetrics();
                if (resources != null) {
                    metrics = resources.getDisplayMetrics();
                } else {
                    // A non-Activity context with null resources gives true, while a null context
                    // gives false.
                    return true;
                }
            }
        }
        if (context == null || metrics == null) {
            return false;
        }
        // For example, a height of 480 gives true and 800 gives false.
        if (metrics.heightPixels <= 500) {
            return true;
        }
        return false;
    }
}
