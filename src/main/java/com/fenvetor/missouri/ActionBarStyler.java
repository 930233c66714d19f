/*
 * Makes a new title TextView on every call, for a station screen's action bar.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the title views the station screens show in their action bar. A screen keeps one styler
 * for all its instances, so the styler holds nothing of any of them.
 */
public class ActionBarStyler {
	/**
	 * A title view in the named style, empty until ActionBarHelper.applyTheme writes the station's
	 * name in it. Every screen asks for "list", the title of a list screen: one line in the action
	 * bar's title text, cut short with an ellipsis.
	 */
	public View getStyle(Context context, String style) {
		// style is not read: every name yields the same single-line, end-ellipsized view in the
		// Sherlock action bar title appearance, and a new view each time, so no two bars share
		// one.
		TextView title = new TextView(context);
		title.setTextAppearance(context, R.style.TextAppearance_Sherlock_Widget_ActionBar_Title);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		return title;
	}
}
