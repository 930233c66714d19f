/*
 * Action bar view for a share item: a default button and an expand button over a ListPopupWindow
 * whose rows come from an ActivityChooserAdapter bound to an ActivityChooserModel. The view
 * observes the model only while it is attached to a window, and it closes the popup on detach.
 * Opening the popup adds a global layout listener, and closing it removes that listener again.
 */
package com.fenvetor.missouri;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view in the action bar: a button that starts the default activity (the one
 * ranked first) and a button that opens a list of all the activities that take the intent. A
 * long click on the default button opens the list to pick a new default.
 */
class ActivityChooserView extends FrameLayout {
	/** Whether list rows can show themselves activated (API 11 and later). */
	static final boolean canShowActivated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ActivityChooserAdapter adapter;
	/** Observes the model while this view is attached. */
	final DataSetObserver modelObserver;
	/** The default activity button. */
	final View defaultActivityButton;
	/** The button that opens the list. */
	final View expandActivitiesButton;
	/** Set while the list is open to pick a new default activity. */
	boolean selectingDefaultActivity;
	/** How many activities the list shows before "see all". */
	int initialActivityCount = 4;
	/**
	 * When set, it is told that the popup opened.
	 */
	ActionProvider provider;
	PopupWindow.OnDismissListener onDismissListener;

	private final ChooserClickListener clickListener = new ChooserClickListener(this);
	private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
	private ListPopupWindow popup;

	ActivityChooserView(Context context) {
		super(context);
		this.context = context;
		// Inflates into this view itself (attach is true), so the two buttons are found as its
		// children.
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		defaultActivityButton = findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(clickListener);
		defaultActivityButton.setOnLongClickListener(clickListener);
		expandActivitiesButton = findViewById(R.id.abs__expand_activities_button);
		expandActivitiesButton.setOnClickListener(clickListener);
		adapter = new ActivityChooserAdapter(this, (byte) 0);
		// The adapter's own observer; the model observer is registered only in onAttachedToWindow.
		adapter.registerDataSetObserver(new ActivityChooserObserver(this));
		modelObserver = new ChooserDataObserver(this);
	}

	void setModel(ActivityChooserModel dataModel) {
		adapter.setDataModel(dataModel);
		// An open list is rebuilt from the new model by closing and reopening it, and showPopup
		// also clears selectingDefaultActivity.
		if (isShowingPopup()) {
			dismissPopup();
			showPopup();
		}
	}

	void setOverflowDrawable(Drawable drawable) {
		((ImageView) expandActivitiesButton.findViewById(R.id.abs__image)).setImageDrawable(drawable);
	}

	void setProvider(ActionProvider provider) {
		this.provider = provider;
	}

	/**
	 * Shows the default activity's icon on its button, or hides the button when there is none;
	 * the list button is enabled only while there is something to list.
	 */
	void refreshActivities() {
		expandActivitiesButton.setEnabled(adapter.getCount() > 0);
		// With no model, the default activity is never asked for and the button is hidden.
		ResolveInfo activity = adapter.getDataModel() == null ? null : adapter.getDefaultActivity();
		if (activity != null) {
			((ImageView) defaultActivityButton.findViewById(R.id.abs__image)).setImageDrawable(
					activity.loadIcon(context.getPackageManager()));
			defaultActivityButton.setContentDescription(activity.loadLabel(context.getPackageManager()));
			defaultActivityButton.setVisibility(VISIBLE);
		} else {
			defaultActivityButton.setVisibility(GONE);
		}
	}

	/**
	 * Opens the list, when this view is on screen and the list is not open yet.
	 */
	boolean showPopup() {
		// A null window token means the view is not attached, so a popup could not be anchored to
		// it.
		if (isShowingPopup() || getWindowToken() == null) {
			return false;
		}
		// A plain open lists the activities without picking a default.
		selectingDefaultActivity = false;
		showPopupUnchecked(initialActivityCount);
		return true;
	}

	/**
	 * Opens the list with at most maxActivityCount rows (Integer.MAX_VALUE: all of them); when
	 * more activities are left, the last row is "see all".
	 */
	void showPopupUnchecked(int maxActivityCount) {
		// Added on every open and removed only in dismissPopup.
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
		int activityCount = adapter.getActivityCount();
		// The visible default button counts as one more slot. Example with 4 and the default
		// shown: 6 activities exceed 5, so 3 rows plus a see-all footer; 5 activities fit, so 4
		// rows and no footer.
		if (maxActivityCount != Integer.MAX_VALUE
				&& activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
			adapter.setShowFooter(true);
			// One row gives way to the footer, so the list keeps maxActivityCount rows in all.
			adapter.setMaxActivityCount(maxActivityCount - 1);
		} else {
			adapter.setShowFooter(false);
			adapter.setMaxActivityCount(maxActivityCount);
		}
		ListPopupWindow popupWindow = getListPopupWindow();
		if (!popupWindow.isShowing()) {
			// While a new default is picked, the list shows the current one too, highlighted.
			if (selectingDefaultActivity || !defaultShown) {
				// When the button is hidden, the default is listed without a highlight, since the
				// second argument is then false.
				adapter.setShowDefaultAndHighlight(true, defaultShown);
			} else {
				adapter.setShowDefaultAndHighlight(false, false);
			}
			// The content width is capped at half the screen width.
			popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(),
					getResources().getDisplayMetrics().widthPixels / 2));
			popupWindow.show();
			if (provider != null) {
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	/**
	 * Closes the list.
	 */
	boolean dismissPopup() {
		if (isShowingPopup()) {
			getListPopupWindow().dismiss();
			getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		// Returns true whether or not a popup was open.
		return true;
	}

	/**
	 * Whether the list is open.
	 */
	boolean isShowingPopup() {
		return getListPopupWindow().isShowing();
	}

	/**
	 * The list's popup window.
	 */
	ListPopupWindow getListPopupWindow() {
		// Created on first use, including from isShowingPopup, then reused with the same adapter
		// and listeners.
		if (popup == null) {
			popup = new ListPopupWindow(context);
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			// Modal, so it takes focus while shown.
			popup.setModal(true);
			popup.setOnItemClickListener(clickListener);
			popup.setOnDismissListener(clickListener);
		}
		return popup;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ActivityChooserModel dataModel = adapter.getDataModel();
		if (dataModel != null) {
			// Paired with the unregister in onDetachedFromWindow, so a detached view is not among
			// the model's observers.
			dataModel.registerObserver(modelObserver);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ActivityChooserModel dataModel = adapter.getDataModel();
		if (dataModel != null) {
			dataModel.unregisterObserver(modelObserver);
		}
		// Closing on detach also removes the layout listener.
		dismissPopup();
	}
}
