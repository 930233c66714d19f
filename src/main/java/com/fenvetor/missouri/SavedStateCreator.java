package com.fenvetor.missouri;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restores a SlidingPanel$SavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
	public SlidingPanel$SavedState createFromParcel(Parcel in) {
		return new SlidingPanel$SavedState(in, (byte) 0);
	}

	public SlidingPanel$SavedState[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
