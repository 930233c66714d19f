/*
 * Immutable playlist entry that travels between the activities and the playback service as a
 * Parcelable. Every null text field becomes an empty string in the constructor, so the string
 * getters never return null. isSameAs compares only uri, title and type, and the type checks
 * decide whether an entry is opened as an asset, downloaded or shown with its address.
 * writeToParcel and CREATOR must keep the same seven fields in the same order.
 */
package com.fenvetor.missouri;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry. The uri is a stream or file URL, or a path under the playlist's asset
 * folder, and keys the entry in the cache and in track-info lookups.
 */
public class AudioItem implements Parcelable {
	/**
	 * One instance serves every caller of empty(), since none of its fields can change.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", PlaylistItemType.FILE);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final PlaylistItemType type;

	/**
	 * Artist, album and year start empty.
	 */
	AudioItem(String uri, String title, String description, PlaylistItemType type) {
		this(uri, title, description, "", "", "", type);
	}

	AudioItem(String uri, String title, String description, String artist, String album, String year,
			PlaylistItemType type) {
		this.uri = (uri == null) ? "" : uri;
		this.title = (title == null) ? "" : title;
		this.description = (description == null) ? "" : description;
		this.artist = (artist == null) ? "" : artist;
		this.album = (album == null) ? "" : album;
		this.year = (year == null) ? "" : year;
		this.type = type;
	}

	/**
	 * The shared "no current item": its uri is empty, so it is the same as no real item.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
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

	public PlaylistItemType getType() {
		return type;
	}

	public boolean isAsset() {
		return type == PlaylistItemType.ASSET;
	}

	/**
	 * A remote file can be downloaded into the audio cache.
	 */
	public boolean isDownloadable() {
		// Only a FILE item with an http or https address qualifies: a FILE item with uri
		// "songs/a.mp3" is not downloadable, and neither is an item of another type with an http
		// address.
		return (type == PlaylistItemType.FILE) && showsUri();
	}

	/**
	 * A web address is worth appending to now-playing and shared text; an asset path is not.
	 */
	public boolean showsUri() {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	public boolean isSameAs(AudioItem other) {
		// Description, artist, album and year are ignored: two FILE items with uri "a.mp3" and
		// title "A" are the same even with different artists. A null other gives false.
		return (other != null) && uri.equals(other.uri) && title.equals(other.title) && (type == other.type);
	}

	public static boolean isSame(AudioItem first, AudioItem second) {
		// False when either argument is null.
		return (first != null) && first.isSameAs(second);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		// The type is stored by enum name and read back with valueOf, so the name written here
		// must be a constant of PlaylistItemType.
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// The reads follow the write order: uri, title, description, artist, album, year,
			// type.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), PlaylistItemType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
