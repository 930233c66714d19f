/*
 * Sets showingTrackInfo to false on a click of any dialog button, whatever the which value is.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class ClickListener131494 implements android.content.DialogInterface.OnClickListener {
    final com.fenvetor.missouri.Radio131494 radio;

    ClickListener131494(com.fenvetor.missouri.Radio131494 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
