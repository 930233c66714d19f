/*
 * Wraps one ListActivity and the Host that drives it. Reads go straight to the activity's views.
 * Every tap, click or menu pick calls host.run afterwards, so the next read sees the result.
 * Dialog reads use Robolectric's latest dialog rather than the activity.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user sees and does on a station's screen, for the station tests: the list's rows, a
 * view's text, taps on buttons, rows and menu entries, and the track info dialog's lines. Each
 * action lets the host run what it set going.
 */
final class Screen {
	private final Host host;
	private final ListActivity activity;

	Screen(Host host, ListActivity activity) {
		this.host = host;
		this.activity = activity;
	}

	/** The titles of the list's rows, top to bottom. */
	List<String> rows() {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		// Only the child views the list currently has are counted, so rows not laid out are
		// missing from the result.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
		}
		return rows;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		host.run();
	}

	/** Taps the row. */
	void tap(int row) {
		// Position and id are both the row index, and the view is the row's child at that index.
		activity.getListView().performItemClick(activity.getListView().getChildAt(row), row, row);
		host.run();
	}

	/** Picks the options menu's entry. */
	void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		host.run();
	}

	/** Long-presses a row and picks the context menu's entry with that title. */
	void contextMenu(int row, String entry) {
		activity.getListView().getChildAt(row).performLongClick();
		// The long press is expected to open an AlertDialog; any other latest dialog fails the
		// cast.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i).toString().equals(entry)) {
				shadowOf(menu).clickOnItem(i);
				host.run();
				return;
			}
		}
		// Reached only when no entry's text equals the title.
		throw new AssertionError(entry + " is not in the menu of row " + row);
	}

	/** A line of the dialog in front, or null where the dialog hides it. */
	static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails when the latest dialog was already dismissed, so a stale dialog is never read.
		assertTrue(dialog.isShowing());
		TextView view = (TextView) dialog.findViewById(id);
		// Both INVISIBLE and GONE count as hidden.
		return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
	}
}
