/*
 * Per-track cache records keyed by uri, with a listener told of state changes. Setters create a
 * record on demand through entry, while getters fall back to CacheItem.empty() and never add one;
 * every method that touches items is synchronized on the map. generatePath derives a file location
 * from the uri, and the parcel form carries only the items.
 */
package com.fenvetor.missouri;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache as a map from track uri to CacheItem. The cache-sync tasks read and change it on
 * their worker threads while the service's receivers do on the main thread, hence the locking.
 * It travels to AudioCacheSaver and back from AudioCacheLoader as a parcel; the listener stays
 * behind.
 */
public class AudioCacheMap implements TrackInfoTask2, Parcelable {
	/**
	 * One instance shared across the process.
	 */
	public static final AudioCacheMap sharedInstance = new AudioCacheMap();

	final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	// The entry of the track, added when missing:
	private CacheItem entry(String trackUri) {
		CacheItem item = items.get(trackUri);

		if (item == null) {
			item = new CacheItem();
			items.put(trackUri, item);
		}

		return item;
	}

	// Tell the listener when the state really changes:
	private void changeState(String trackUri, CacheItem item, CacheState status) {
		// Setting the same state again sends no event, and the listener runs while the map's lock
		// is held.
		if (item.state != status) {
			item.state = status;

			if (listener != null) {
				listener.onStatusChanged(trackUri, status);
			}
		}
	}

	@Override
	public synchronized CacheItem getItem(String trackUri) {
		CacheItem item = items.get(trackUri);
		// The empty item is returned without being stored, so reading a missing uri leaves hasItem
		// false.
		return (item == null) ? CacheItem.empty() : item;
	}

	@Override
	public synchronized boolean hasItem(String trackUri) {
		return items.containsKey(trackUri);
	}

	/**
	 * The app's own directory on external storage, which it may write without a permission.
	 */
	@Override
	public String getCacheDirectory() {
		// Not synchronized, because it reads no map state; the path is rebuilt on every call from
		// the external storage root and this class's package.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + getClass().getPackage().getName()
				+ "/cache/audio").getPath();
	}

	@Override
	public synchronized String getFilePath(String trackUri) {
		return getItem(trackUri).filePath;
	}

	@Override
	public synchronized String getFileName(String trackUri) {
		// Only the last path element is kept: /a/b/c.mp3 gives c.mp3.
		return new File(getFilePath(trackUri)).getName();
	}

	/**
	 * A file named by the digest of the uri, with the extension of the uri's last segment.
	 */
	@Override
	public String generatePath(String trackUri) {
		String name;

		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(trackUri.getBytes(StandardCharsets.UTF_8));
			// The 16-byte digest as 32 lowercase hex digits, zero-padded on the left so leading
			// zero bytes keep the length.
			name = String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}

		String segment = Uri.parse(trackUri).getLastPathSegment();

		// A dot at index 0 counts as no extension: show.mp3 adds .mp3, a segment of .mp3 alone
		// adds nothing, and a uri with no path segment adds nothing.
		if (segment != null && segment.lastIndexOf('.') > 0) {
			name += segment.substring(segment.lastIndexOf('.'));
		}

		return new File(getCacheDirectory(), name).getPath();
	}

	@Override
	public synchronized boolean isCached(String trackUri) {
		return getItem(trackUri).downloaded;
	}

	@Override
	public synchronized CacheState getStatus(String trackUri) {
		return getItem(trackUri).state;
	}

	@Override
	public synchronized void setDownloaded(String trackUri, boolean isDownloaded) {
		entry(trackUri).downloaded = isDownloaded;
	}

	@Override
	public synchronized void setStatus(String trackUri, CacheState status) {
		changeState(trackUri, entry(trackUri), status);
	}

	@Override
	public synchronized void setProgressAndStatus(String trackUri, int percentage, CacheState status) {
		CacheItem item = entry(trackUri);
		item.progress = percentage;
		changeState(trackUri, item, status);
	}

	@Override
	public synchronized void setFilePath(String trackUri, String localPath) {
		entry(trackUri).filePath = (localPath == null) ? "" : localPath;
	}

	@Override
	public synchronized void setProgress(String trackUri, int percentage) {
		entry(trackUri).progress = percentage;
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// The count goes first, so createFromParcel knows how many key and item pairs to read, in
		// this same order.
		out.writeInt(items.size());

		for (Map.Entry<String, CacheItem> item : items.entrySet()) {
			out.writeString(item.getKey());
			item.getValue().writeToParcel(out, flags);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();

			for (int count = in.readInt(); count > 0; count--) {
				// Items go straight into the map, so no listener is set and no event fires.
				map.items.put(in.readString(), CacheItem.CREATOR.createFromParcel(in));
			}

			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
