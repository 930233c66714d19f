/*
 * Immutable value object: all seven fields are set once by the package-private constructor and are
 * only read through getters.
 */
package com.fenvetor.missouri;

/**
 * A Shoutcast server's status (its /7.html page): listeners now, peak, maximum and unique, the
 * server status (0 when no source is connected), the bitrate and the song it is sending. empty()
 * is one shared instance that callers compare by reference.
 */
public class StreamMetadata {
	/**
	 * Every counter is 0 and the title is empty. Because empty() returns this same object, a check
	 * with == tells an empty reading apart from a real one that happens to hold zeros.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		// A null title is stored as an empty string, which is what lets getSongTitle promise a
		// non-null result.
		this.songTitle = (songTitle == null) ? "" : songTitle;
	}

	public static StreamMetadata empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	/**
	 * Never null.
	 */
	public String getSongTitle() {
		return songTitle;
	}
}
