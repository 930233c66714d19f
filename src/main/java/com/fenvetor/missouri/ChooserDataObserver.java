package com.fenvetor.missouri;

import android.database.DataSetObserver;

/** Forwards data set changes to the chooser view's adapter. */
final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    /**
     * view must not be null, because both callbacks dereference it.
     */
    ChooserDataObserver(ActivityChooserView view) {
        super();
        this.chooserView = view;
    }

    @Override
    public void onChanged() {
        // The base call runs first. The same kind of event is then passed on, so a change stays a
        // change.
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        // An invalidation is forwarded as an invalidation, not as a change.
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
