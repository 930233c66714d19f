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
     * Only views h and f are expected; any other view throws IllegalArgumentException.
     */
    public void onClick(View view) {
        if (view != this.chooser.h) {
            if (view != this.chooser.f) {
                throw new IllegalArgumentException();
            }
            this.chooser.o = false;
            this.chooser.a(this.chooser.p);
            return;
        }
        // For h, the default activity's intent is started only when the model returns one.
        this.chooser.b();
        ResolveInfo resolveInfo = this.chooser.b.getDefaultActivity();
        int activityIndex = this.chooser.b.getDataModel().getActivityIndex(resolveInfo);
        Intent intent = this.chooser.b.getDataModel().chooseActivity(activityIndex);
        if (intent != null) {
            this.chooser.s.startActivity(intent);
        }
    }

    public void onDismiss() {
        if (this.chooser.n != null) {
            this.chooser.n.onDismiss();
        }
        if (this.chooser.a != null) {
            this.chooser.a.subUiVisibilityChanged(false);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item view type 1 calls a(Integer.MAX_VALUE), type 0 continues below, any other type
        // throws.
        switch (((ActivityChooserAdapter)parent.getAdapter()).getItemViewType(position)) {
            default: {
                throw new IllegalArgumentException();
            }
            case 1: {
                this.chooser.a(Integer.MAX_VALUE);
                return;
            }
            case 0: 
        }
        this.chooser.b();
        // While o is set, positions 0 and below are ignored and others go to c(position) instead of
        // launching.
        if (this.chooser.o) {
            if (position <= 0) return;
            this.chooser.b.getDataModel().setDefaultActivity(position);
            return;
        }
        // When the default activity is hidden from the list, rows shift by one: row 0 maps to
        // model index 1.
        int index = !this.chooser.b.isShowDefaultActivity() ? position + 1 : position;
        Intent intent = this.chooser.b.getDataModel().chooseActivity(index);
        if (intent == null) return;
        this.chooser.s.startActivity(intent);
    }

    public boolean onLongClick(View view) {
        if (view != this.chooser.h) {
            throw new IllegalArgumentException();
        }
        // o is set only when the model has entries; the long click is always consumed.
        if (this.chooser.b.getCount() > 0) {
            this.chooser.o = true;
            this.chooser.a(this.chooser.p);
        }
        return true;
    }
}
