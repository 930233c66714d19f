/*
 * Carries one int through a view's saved instance state. It is written to the parcel after the
 * superclass state and read back in that same order. The platform rebuilds the object through the
 * static CREATOR field.
 */
package com.fenvetor.missouri;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state carrying one int after the superclass state.
 */
class SlidingPanelSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR;
    /**
     * No range is enforced here; any int round-trips unchanged.
     */
    int value;

    private SlidingPanelSavedState(Parcel in) {
        super(in);
        // The read order must match writeToParcel: superclass state first, then value.
        value=in.readInt();
    }

    // The extra parameter only tells this accessor apart from the private constructor.
    SlidingPanelSavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(value);
    }

    static {
        CREATOR = new SavedStateCreator();
    }
}
