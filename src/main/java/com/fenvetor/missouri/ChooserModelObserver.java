package com.fenvetor.missouri;

import android.content.Intent;

/**
 * Told by an ActivityChooserModel when one of its activities is chosen.
 */
public interface ChooserModelObserver {
	/**
	 * @param intent a copy of the intent that starts the chosen activity
	 * @return true when the observer has handled the choice itself, so the model neither records
	 *         it nor hands out the intent
	 */
	boolean onChooseActivity(ActivityChooserModel model, Intent intent);
}
