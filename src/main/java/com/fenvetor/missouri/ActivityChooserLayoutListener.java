package com.fenvetor.missouri;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ActivityChooserView view;
	
	ActivityChooserLayoutListener(ActivityChooserView widget) {
		this.view = widget;
	}
	
	/**
	 * Acts only when view.c() is true; keeps f() in step with isShown, notifying a only when it is
	 * non-null.
	 */
	public final void onGlobalLayout() {
		if (view.c()) {
			if (!view.isShown()) {
				view.f().dismiss();
			} else {
				view.f().show();
				if (view.a != null) {
					view.a.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
