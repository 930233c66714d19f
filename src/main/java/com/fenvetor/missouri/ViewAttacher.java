package com.fenvetor.missouri;

import android.app.Activity;
import android.view.View;

/**
 * Implemented by components that can be attached to an activity's view and detached again.
 */
public interface ViewAttacher {
    void attach(Activity host, View content);

    /**
     * Takes no arguments, so an implementer must keep whatever attach gave it.
     */
    void detach();
}
