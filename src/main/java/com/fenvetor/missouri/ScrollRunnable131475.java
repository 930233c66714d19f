/*
 * Scrolls the given scroll view to the activity's infoScrollY, read when the runnable runs rather
 * than when it is built.
 */
package com.fenvetor.missouri;

import android.widget.ScrollView;

final class ScrollRunnable131475
implements Runnable
{
    ScrollRunnable131475(Radio131475 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }
	
    public final void run()
    {
        scrollView.scrollTo(0, radio.infoScrollY);
    }
	
	final Radio131475 radio;
	final ScrollView scrollView;
}
