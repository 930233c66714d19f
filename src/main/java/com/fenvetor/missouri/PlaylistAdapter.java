/*
 * Adapts a Playlist to list rows for a ListView. The row count and contents come straight from the
 * playlist it holds, and setPlaylist swaps that playlist and tells the view to redraw. Each row is
 * inflated once and reused, and its background is set on every bind so recycled rows never keep a
 * stale current-item mark.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of a station's list: one per playlist item, in the station's own row layout, showing
 * the item's title and description. The current item's row is marked with its own background.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayout;
	/**
	 * Not final: setPlaylist replaces it when the activity adopts the service's instance.
	 */
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/**
	 * Shows another playlist (or the same one changed) in the rows.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Without a playlist the list shows no rows rather than failing.
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable when the playlist is replaced.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused as it is and only refilled below.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		AudioItem item = (AudioItem) getItem(position);
		((TextView) row.findViewById(R.id.item_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.item_description)).setText(item.getDescription());
		// The transparent branch is needed because a recycled row may still carry the current-item
		// background.
		row.setBackgroundResource(playlist.isCurrentIndex(position) ? R.color.current_item : android.R.color.transparent);
		return row;
	}
}
