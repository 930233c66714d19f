/*
 * Static helpers that style a screen's action bar and handle the menu items every screen shares. A
 * screen calls setupActionBar first to install a title view, then applyTheme to colour the bar and
 * fill that view. updateTheme recolours the bar later, and handleOptionsItem takes any menu item
 * the screen passes on.
 */
package com.fenvetor.missouri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar every station screen shares: its colour (the screen's theme), the title view
 * that shows the station's name, and the menu items no screen handles itself.
 */
public final class ActionBarHelper {
	/** The about dialog's id; each screen's onCreateDialog builds it with DialogFactory. */
	private static final int DIALOG_ABOUT = 0;

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private ActionBarHelper() {
	}

	/**
	 * The screen's theme: the colour (ARGB) of its action bar. Never -1 (white), which the screens
	 * keep for "not looked up yet".
	 */
	public static int getThemeId(Context context) {
		// Read from resources on each call; the value is an ARGB colour that updateTheme turns
		// into a ColorDrawable.
		return context.getResources().getColor(R.color.action_bar);
	}

	/**
	 * Hides or shows the bar's own title and puts titleView (from ActionBarStyler.getStyle) in the
	 * bar.
	 */
	public static void setupActionBar(ActionBar actionBar, boolean showTitle, View titleView) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setCustomView(titleView);
		// Without this flag the bar would not draw the custom view set on the line before.
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Colours the bar and writes the station's name in the title view setupActionBar put there.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		// getCustomView is cast to TextView, so setupActionBar must have installed a TextView
		// first; with no custom view, setText is called on null and throws.
		updateTheme(actionBar, themeId);
		((TextView) actionBar.getCustomView()).setText(getThemeName(activity, themeId));
	}

	/**
	 * Colours the bar again, as a screen comes back to the front.
	 */
	public static void updateTheme(ActionBar actionBar, int themeId) {
		actionBar.setBackgroundDrawable(new ColorDrawable(themeId));
	}

	/**
	 * The station's name, which the screen's title holds (its label in the manifest). It is the
	 * same whatever the theme.
	 */
	public static String getThemeName(Activity activity, int themeId) {
		// themeId is not read; the name comes only from the activity's title.
		return activity.getTitle().toString();
	}

	public static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * The items of R.menu.default_options_menu that every screen leaves to this helper: the
	 * preferences screen and the about dialog.
	 *
	 * @return whether item was one of them
	 */
	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		// A false return leaves the item to the caller.
		switch (item.getItemId()) {
		case R.id.preferences:
			activity.startActivity(new Intent(activity, PodcastPreferences.class));
			return true;
		case R.id.about:
			activity.showDialog(DIALOG_ABOUT);
			return true;
		default:
			return false;
		}
	}
}
