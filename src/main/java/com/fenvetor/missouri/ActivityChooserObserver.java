/*
 * Forwards each data-set change notification to the wrapped chooser view, which then refreshes its
 * activities after the base class handling runs.
 */
package com.fenvetor.missouri;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver {
        private final ActivityChooserView view;

        ActivityChooserObserver(ActivityChooserView view) {
            this.view = view;
        }

        @Override
        public void onChanged() {
            super.onChanged();
            view.refreshActivities();
        }
    }
