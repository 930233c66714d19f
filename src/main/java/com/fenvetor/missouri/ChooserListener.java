package com.fenvetor.missouri;

import android.content.Intent;

/**
 * Told which target the user chose on a ShareActionProvider, before the intent is sent.
 */
public interface ChooserListener {
	/**
	 * @param intent the share intent, aimed at the chosen activity
	 * @return ignored: the intent is sent either way
	 */
	boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
}
