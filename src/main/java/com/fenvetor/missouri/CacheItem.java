/*
 * Parcelable record of one track's cache entry: file path, downloaded flag, progress and
 * CacheState. writeToParcel and CREATOR must keep the same order (a string, then two ints, then
 * the state's name), or fields read back wrong.
 */
package com.fenvetor.missouri;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track's entry in the audio cache. AudioCacheMap changes it; callers read it.
 */
public class CacheItem implements Parcelable {
	/**
	 * Shared by every empty() call, so writing its package-visible fields would change what all
	 * callers see.
	 */
	private static final CacheItem EMPTY = new CacheItem();

	String filePath = "";
	boolean downloaded;
	int progress;
	CacheState state = CacheState.NONE;

	CacheItem() {
	}

	/**
	 * The entry of a track the cache doesn't hold: no file, not downloaded, NONE.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(filePath);
		out.writeInt(downloaded ? 1 : 0);
		out.writeInt(progress);
		out.writeString(state.name());
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
		@Override
		public CacheItem createFromParcel(Parcel in) {
			CacheItem item = new CacheItem();
			item.filePath = in.readString();
			item.downloaded = in.readInt() != 0;
			item.progress = in.readInt();
			// valueOf throws for a name that isn't a CacheState constant, so the parcel must have
			// been written by writeToParcel.
			item.state = CacheState.valueOf(in.readString());
			return item;
		}

		@Override
		public CacheItem[] newArray(int size) {
			return new CacheItem[size];
		}
	};
}
