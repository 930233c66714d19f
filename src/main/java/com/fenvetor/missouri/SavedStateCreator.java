/*
 * Parcelable.Creator that rebuilds a SlidingPanelSavedState through its parcel constructor and
 * supplies empty arrays of that type, sized as asked.
 */
package com.fenvetor.missouri;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restores a SlidingPanelSavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanelSavedState> {
	public SlidingPanelSavedState createFromParcel(Parcel in) {
		return new SlidingPanelSavedState(in, (byte) 0);
	}

	public SlidingPanelSavedState[] newArray(int size) {
		return new SlidingPanelSavedState[size];
	}
}
