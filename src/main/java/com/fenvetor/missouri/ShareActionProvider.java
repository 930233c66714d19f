package com.fenvetor.missouri;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * This class is a provider for the share action. It is responsible for creating the actual
 * {@link ActivityChooserView} that is used as an action view.
 * <p>
 * This provider creates a submenu with the top alternatives of activities that can handle the
 * share intent. If the number of activities is more than the number of visible items, all
 * activities are also presented in an extra submenu.
 * </p>
 */
public class ShareActionProvider extends ActionProvider {

    /**
     * The {@link Context} for accessing resources.
     */
    final Context context;

    /**
     * At most four activities are shown directly. When there are more, all of them are also listed
     * in a "see all" submenu.
     */
    private int visibleItemCount = 4;

    private final MenuItemClickHandler menuItemClickHandler = new MenuItemClickHandler(this, (byte) 0);

    /**
     * Models are looked up by this file name, so every method here uses whichever model matches
     * its current value.
     */
    String historyFileName = "share_history.xml";

    ChooserListener chooserListener;

    private ChooserModelObserver modelObserver;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public ShareActionProvider(Context context) {
        super(context);

        this.context = context;
    }

    /**
     * Sets the intent whose handling activities are offered.
     *
     * @param shareIntent The share intent.
     */
    public final void setShareIntent(Intent shareIntent) {
        // The intent goes to the model for the current history file. Call setHistoryFileName
        // first, or the intent lands in a different model.
        ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        dataModel.setIntent(shareIntent);
    }

    /**
     * Set the file name of the share history.
     *
     * @param historyFile The history file name.
     */
    public final void setHistoryFileName(String historyFile) {
        historyFileName = historyFile;
        // The observer is registered only when a chooser listener is set. It is created once and
        // reused for each new history file.
        if (chooserListener != null) {
            if (modelObserver == null) {
                modelObserver = new ModelChangedObserver(this, (byte) 0);
            }
            ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
            dataModel.registerObserver(modelObserver);
        }
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Creates a default action view that shows a chooser with activities
     * to choose from.
     */
    @Override
    public View onCreateActionView() {
        ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        ActivityChooserView activityChooserView = new ActivityChooserView(context);
        activityChooserView.setModel(dataModel);

        TypedValue outTypedValue = new TypedValue();
        // The overflow icon comes from the theme's actionModeShareDrawable attribute.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable,
                outTypedValue, true);
        Drawable drawable = context.getResources().getDrawable(outTypedValue.resourceId);
        activityChooserView.setOverflowDrawable(drawable);

        activityChooserView.setProvider(this);
        activityChooserView.refreshActivities();
        activityChooserView.showPopup();

        return activityChooserView;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu is cleared first, because it is rebuilt every time it is prepared.
        subMenu.clear();

        ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);

        final PackageManager packageManager = context.getPackageManager();

        final int activityCount = dataModel.getActivityCount();
        final int maxActivityCount = visibleItemCount;

        // Populate the sub-menu with a sub set of the activities.
        final int count = Math.min(activityCount, maxActivityCount);
        for (int i = 0; i < count; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            // Each item's id and order are the activity's index in the model.
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(menuItemClickHandler);
        }

        // Add a sub-menu for showing all activities as a list item.
        if (count < activityCount) {
            // The "see all" entry takes id count, right after the direct items, and its own items
            // reuse ids 0 to activityCount-1. For 6 activities: direct ids 0–3, see-all 4, inner
            // ids 0–5.
            SubMenu expandedActivities = subMenu.addSubMenu(0, count, count,
                    context.getString(R.string.activity_chooser_view_see_all));
            for (int i = 0; i < activityCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);
                expandedActivities.add(0, i, i, activity.loadLabel(packageManager))
                        .setIcon(activity.loadIcon(packageManager))
                        .setOnMenuItemClickListener(menuItemClickHandler);
            }
        }
    }
}
