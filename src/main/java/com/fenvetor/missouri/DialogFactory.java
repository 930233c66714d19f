/*
 * Static helper with no instances. create builds an AlertDialog for the given activity from string
 * resources, and its OK button has no listener, so pressing it only closes the dialog.
 */
package com.fenvetor.missouri;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the dialogs every station screen shares.
 */
public final class DialogFactory {
	private DialogFactory() {
	}

	/**
	 * Dialog 0, about the app: its name.
	 */
	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.about)
				.setMessage(R.string.app_name)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
