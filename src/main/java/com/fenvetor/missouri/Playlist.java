/*
 * Holds a station's tracks with a cursor that moves through a separate play order instead of the
 * item list itself. The order list holds item indexes and is rebuilt whenever the playlist mode is
 * set, in sequence or shuffled with the current item first. next() and previous() step through
 * that order and apply the repeat mode to decide whether to stay, wrap or stop. Two playlists
 * match when their ids are equal, which is how a service's instance is recognised as the
 * activity's station.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A station's list of AudioItems with the current index (-1 for none), its play order and repeat
 * mode, and the player state last seen for it. It is made by PlaylistExpander or PlaylistStore.
 * The id is also the asset folder of the playlist's bundled entries; the name is its owner.
 */
public class Playlist {
	private final String id;
	private final String name;
	private final List<AudioItem> items;
	/**
	 * -1 means no current item, and every setter keeps it either -1 or a valid index.
	 */
	private int currentIndex = -1;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	/** Item indexes in play order: in sequence, or shuffled. */
	private final List<Integer> order = new ArrayList<Integer>();

	Playlist(String id, String name, List<AudioItem> items) {
		// Null id and name become empty strings, so matches() and getFolder() never meet a null.
		this.id = (id == null) ? "" : id;
		this.name = (name == null) ? "" : name;
		// A copy is kept, so later changes to the caller's list do not change the items or the
		// order indexes.
		this.items = new ArrayList<AudioItem>(items);
		setPlaylistMode(PlaylistMode.SEQUENTIAL);
	}

	/**
	 * True when an entry of the station's arrays is a playlist link that must be expanded before
	 * the list can be shown.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);

		for (int i = 0; i < files.length; i++) {
			// A types array shorter than files passes null for the missing words, and the file
			// extension alone decides.
			if (PlaylistItemType.parse((i < types.length) ? types[i] : null, files[i]) == PlaylistItemType.PLAYLIST) {
				return true;
			}
		}

		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFolder() {
		return id;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(items);
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	/**
	 * The -1 guard means a "no index" value never counts as current, even while currentIndex is
	 * -1.
	 */
	public boolean isCurrentIndex(int index) {
		return (index != -1) && (index == currentIndex);
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}

		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Moves to the next item in play order. A track that ended under ONE_TRACK stays current.
	 * At the end of the order the list wraps under ALL_TRACKS (reshuffled when shuffling);
	 * otherwise nothing moves and false is returned.
	 */
	public boolean next(AdvanceReason reason) {
		// Only a natural track end repeats the track; other reasons fall through and move on.
		if ((reason == AdvanceReason.TRACK_ENDED) && (repeatMode == RepeatMode.ONE_TRACK)) {
			return isValidIndex(currentIndex);
		}

		// With order [2, 0, 1] and currentIndex 0 the position is 2, so currentIndex becomes 1;
		// with currentIndex -1, indexOf gives -1 and play starts at order's first entry.
		int position = order.indexOf(Integer.valueOf(currentIndex)) + 1;

		if (position >= order.size()) {
			if ((repeatMode != RepeatMode.ALL_TRACKS) || order.isEmpty()) {
				return false;
			}

			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The new shuffle can put the track just played first again.
				Collections.shuffle(order);
			}

			position = 0;
		}

		currentIndex = order.get(position);
		return true;
	}

	/**
	 * Moves to the previous item in play order, wrapping to the last under ALL_TRACKS.
	 */
	public boolean previous() {
		// From order [2, 0, 1] with currentIndex 2 the position is -1, which wraps to 1 only under
		// ALL_TRACKS and otherwise returns false.
		int position = order.indexOf(Integer.valueOf(currentIndex)) - 1;

		if (position < 0) {
			if ((repeatMode != RepeatMode.ALL_TRACKS) || order.isEmpty()) {
				return false;
			}

			position = order.size() - 1;
		}

		currentIndex = order.get(position);
		return true;
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/**
	 * Shuffling puts the current item first in the new order, so next() moves on to the others.
	 */
	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = (mode == null) ? PlaylistMode.SEQUENTIAL : mode;
		order.clear();

		for (int i = 0; i < items.size(); i++) {
			order.add(Integer.valueOf(i));
		}

		if (playlistMode == PlaylistMode.SHUFFLE) {
			Collections.shuffle(order);

			if (isValidIndex(currentIndex)) {
				// Integer.valueOf makes this remove by value; remove(int) would drop the entry at
				// that position instead.
				order.remove(Integer.valueOf(currentIndex));
				order.add(0, Integer.valueOf(currentIndex));
			}
		}
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = (mode == null) ? RepeatMode.OFF : mode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState state) {
		playerState = state;
	}

	/**
	 * The same station's list, whichever instance holds it: false for null.
	 */
	public boolean matches(Playlist other) {
		// Only ids are compared; names and items may differ.
		return (other != null) && id.equals(other.id);
	}

	/**
	 * This very instance.
	 */
	public boolean isSameAs(Playlist other) {
		return this == other;
	}
}
