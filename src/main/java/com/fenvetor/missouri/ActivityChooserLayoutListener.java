package com.fenvetor.missouri;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ActivityChooserView view;
	
	ActivityChooserLayoutListener(ActivityChooserView widget) {
		this.view = widget;
	}
	
	/**
	 * Acts only when view.isShowingPopup() is true; keeps getListPopupWindow() in step with isShown,
	 * notifying provider only when it is non-null.
	 */
	public final void onGlobalLayout() {
		if (view.isShowingPopup()) {
			if (!view.isShown()) {
				view.getListPopupWindow().dismiss();
			} else {
				view.getListPopupWindow().show();
				if (view.provider != null) {
					view.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
