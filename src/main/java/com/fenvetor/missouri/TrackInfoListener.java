package com.fenvetor.missouri;

/**
 * Hears the outcome of an AssetInfoTask or a FileInfoTask on the main thread.
 */
public interface TrackInfoListener {
	/**
	 * The tags read, or null when none could be read.
	 */
	void onTrackInfo(TrackInfo info);
}
