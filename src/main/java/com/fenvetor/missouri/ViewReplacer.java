package com.fenvetor.missouri;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
	/** Replaces srcView in its parent with a view inflated from the given layout; returns null if that is not possible. */
	public static View replaceView(View srcView, int newLayoutResId) {
		View newView = null;
		if(srcView == null) {
		}
		else {
			LayoutInflater inflater = (LayoutInflater)srcView.getContext().getSystemService("layout_inflater");
			if(inflater == null) {
			}
			else {
				ViewGroup parent = (ViewGroup)srcView.getParent();
				if(parent == null) {
				}
				else {
					// The index is read before removal, so the new view keeps the old one's
					// sibling position.
					int index = parent.indexOfChild(srcView);
					parent.removeView(srcView);
					// Inflated against the parent but not attached, so it gets the parent's layout
					// params.
					newView = inflater.inflate(newLayoutResId, parent, false);
					parent.addView(newView, index);
				}
			}
		}

		return newView;
	}
}
