package com.fenvetor.missouri;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener handles clicks, long clicks, list item clicks and popup dismissal for an
 * ActivityChooserView.
 */
final class ChooserClickListener
implements View.OnClickListener,
View.OnLongClickListener,
AdapterView.OnItemClickListener,
PopupWindow.OnDismissListener {
    final ActivityChooserView chooser;

    ChooserClickListener(ActivityChooserView activityChooserView) {
        this.chooser = activityChooserView;
    }

    /**
     * Only views defaultActivityButton and expandActivitiesButton are expected; any other view
     * throws IllegalArgumentException.
     */
    public void onClick(View view) {
        if (view != this.chooser.defaultActivityButton) {
            if (view != this.chooser.expandActivitiesButton) {
                throw new IllegalArgumentException();
            }
            this.chooser.selectingDefaultActivity = false;
            this.chooser.showPopupUnchecked(this.chooser.initialActivityCount);
            return;
        }
        // For defaultActivityButton, the default activity's intent is started only when the model
        // returns one.
        this.chooser.dismissPopup();
        ResolveInfo resolveInfo = this.chooser.adapter.getDefaultActivity();
        int activityIndex = this.chooser.adapter.getDataModel().getActivityIndex(resolveInfo);
        Intent intent = this.chooser.adapter.getDataModel().chooseActivity(activityIndex);
        if (intent != null) {
            this.chooser.context.startActivity(intent);
        }
    }

    public void onDismiss() {
        if (this.chooser.onDismissListener != null) {
            this.chooser.onDismissListener.onDismiss();
        }
        if (this.chooser.provider != null) {
            this.chooser.provider.subUiVisibilityChanged(false);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item view type 1 calls showPopupUnchecked(Integer.MAX_VALUE), type 0 continues below, any
        // other type throws.
        switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position)) {
            default: {
                throw new IllegalArgumentException();
            }
            case 1: {
                this.chooser.showPopupUnchecked(Integer.MAX_VALUE);
                return;
            }
            case 0: 
        }
        this.chooser.dismissPopup();
        // While selectingDefaultActivity is set, positions 0 and below are ignored and others go to
        // setDefaultActivity(position) instead of launching.
        if (this.chooser.selectingDefaultActivity) {
            if (position <= 0) return;
            this.chooser.adapter.getDataModel().setDefaultActivity(position);
            return;
        }
        // When the default activity is hidden from the list, rows shift by one: row 0 maps to
        // model index 1.
        int index = !this.chooser.adapter.isShowDefaultActivity() ? position + 1 : position;
        Intent intent = this.chooser.adapter.getDataModel().chooseActivity(index);
        if (intent == null) return;
        this.chooser.context.startActivity(intent);
    }

    public boolean onLongClick(View view) {
        if (view != this.chooser.defaultActivityButton) {
            throw new IllegalArgumentException();
        }
        // selectingDefaultActivity is set only when the model has entries; the long click is always
        // consumed.
        if (this.chooser.adapter.getCount() > 0) {
            this.chooser.selectingDefaultActivity = true;
            this.chooser.showPopupUnchecked(this.chooser.initialActivityCount);
        }
        return true;
    }
}
