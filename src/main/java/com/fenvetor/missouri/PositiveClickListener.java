/*
 * Dialog click handler bound to one Radio131503 screen at construction. It writes straight into
 * that screen's field instead of calling a method, so the dialog and the screen share the flag.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button click; which button is ignored.
 */
final class PositiveClickListener
        implements
        android.content.DialogInterface.OnClickListener
{

    /**
     * The screen whose flag gets cleared; it is set once in the constructor.
     */
    final Radio131503 radio;

    PositiveClickListener(Radio131503 activity)
    {
        super();
        radio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        radio.showingTrackInfo = false;
    }
}
