/*
 * A LinearLayout that tracks an open or closed flag, loads a fade animation when it is built, and
 * holds an animation listener that hides the panel once an animation ends while it is closed.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

/**
 * A custom layout that has a state that determines if it is open
 * or closed and knows how to animate accordingly.
 */
public class SlidingPanel extends LinearLayout {

    private int animationDuration = 300;
    private boolean isOpen = false;
    private Animation animation = null;

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SlidingPanel, 0, 0);
        // The duration comes from the first attribute of the SlidingPanel styleable, or 300 ms
        // when unset; the TypedArray is recycled right away, as the platform requires.
        animationDuration = a.getInt(0, 300);
        a.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String msg = "SlidingPanel construct isOpen: " + isOpen;
    }

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The finished animation is cleared first; a closed panel then becomes GONE, so it no
            // longer takes layout space.
            clearAnimation();
            if (!isOpen) {
                setVisibility(View.GONE);
            }
        }
    };
}
