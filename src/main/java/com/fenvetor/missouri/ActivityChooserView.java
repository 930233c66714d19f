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
	static final boolean t = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context s;
	final ActivityChooserAdapter b;
	/** Observes the model while this view is attached. */
	final DataSetObserver k;
	/** The default activity button. */
	final View h;
	/** The button that opens the list. */
	final View f;
	/** Set while the list is open to pick a new default activity. */
	boolean o;
	/** How many activities the list shows before "see all". */
	int p = 4;
	ActionProvider a;
	PopupWindow.OnDismissListener n;

	private final ChooserClickListener clickListener = new ChooserClickListener(this);
	private final ActivityChooserLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
	private ListPopupWindow popup;

	ActivityChooserView(Context context) {
		super(context);
		s = context;
		LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
		h = findViewById(R.id.abs__default_activity_button);
		h.setOnClickListener(clickListener);
		h.setOnLongClickListener(clickListener);
		f = findViewById(R.id.abs__expand_activities_button);
		f.setOnClickListener(clickListener);
		b = new ActivityChooserAdapter(this, (byte) 0);
		b.registerDataSetObserver(new ActivityChooserObserver(this));
		k = new ChooserDataObserver(this);
	}

	void setModel(ActivityChooserModel dataModel) {
		b.setDataModel(dataModel);
		if (c()) {
			b();
			showPopup();
		}
	}

	void setOverflowDrawable(Drawable drawable) {
		((ImageView) f.findViewById(R.id.abs__image)).setImageDrawable(drawable);
	}

	void setProvider(ActionProvider provider) {
		a = provider;
	}

	/**
	 * Shows the default activity's icon on its button, or hides the button when there is none;
	 * the list button is enabled only while there is something to list.
	 */
	void refreshActivities() {
		f.setEnabled(b.getCount() > 0);
		ResolveInfo activity = b.getDataModel() == null ? null : b.getDefaultActivity();
		if (activity != null) {
			((ImageView) h.findViewById(R.id.abs__image)).setImageDrawable(
					activity.loadIcon(s.getPackageManager()));
			h.setContentDescription(activity.loadLabel(s.getPackageManager()));
			h.setVisibility(VISIBLE);
		} else {
			h.setVisibility(GONE);
		}
	}

	/**
	 * Opens the list, when this view is on screen and the list is not open yet.
	 */
	boolean showPopup() {
		if (c() || getWindowToken() == null) {
			return false;
		}
		o = false;
		a(p);
		return true;
	}

	/**
	 * Opens the list with at most maxActivityCount rows (Integer.MAX_VALUE: all of them); when
	 * more activities are left, the last row is "see all".
	 */
	void a(int maxActivityCount) {
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		boolean defaultShown = h.getVisibility() == VISIBLE;
		int activityCount = b.getActivityCount();
		if (maxActivityCount != Integer.MAX_VALUE
				&& activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
			b.setShowFooter(true);
			b.setMaxActivityCount(maxActivityCount - 1);
		} else {
			b.setShowFooter(false);
			b.setMaxActivityCount(maxActivityCount);
		}
		ListPopupWindow popupWindow = f();
		if (!popupWindow.isShowing()) {
			// While a new default is picked, the list shows the current one too, highlighted.
			if (o || !defaultShown) {
				b.setShowDefaultAndHighlight(true, defaultShown);
			} else {
				b.setShowDefaultAndHighlight(false, false);
			}
			popupWindow.setContentWidth(Math.min(b.measureContentWidth(),
					getResources().getDisplayMetrics().widthPixels / 2));
			popupWindow.show();
			if (a != null) {
				a.subUiVisibilityChanged(true);
			}
		}
	}

	/**
	 * Closes the list.
	 */
	boolean b() {
		if (c()) {
			f().dismiss();
			getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
		}
		return true;
	}

	/**
	 * Whether the list is open.
	 */
	boolean c() {
		return f().isShowing();
	}

	/**
	 * The list's popup window.
	 */
	ListPopupWindow f() {
		if (popup == null) {
			popup = new ListPopupWindow(s);
			popup.setAdapter(b);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(clickListener);
			popup.setOnDismissListener(clickListener);
		}
		return popup;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ActivityChooserModel dataModel = b.getDataModel();
		if (dataModel != null) {
			dataModel.registerObserver(k);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ActivityChooserModel dataModel = b.getDataModel();
		if (dataModel != null) {
			dataModel.unregisterObserver(k);
		}
		b();
	}
}
