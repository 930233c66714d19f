/*
 * Immutable holder of four tag strings, set once by the package-private constructor. Unlike
 * StreamMetadata, nulls are kept as passed, so any getter may return null.
 */
package com.fenvetor.missouri;

/**
 * The tags read from an audio file or asset.
 */
public class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	TrackInfo(String artist, String album, String year, String genre) {
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}
}
