/*
 * Relays each share target chosen from the ActivityChooserModel, with its intent, to the
 * ShareActionProvider's chooserListener. The call is skipped when no listener is set, and
 * onChooseActivity always answers false.
 */
package com.fenvetor.missouri;

import android.content.Intent;

/**
 * Passes the choices made on a ShareActionProvider's model on to the provider's chooser listener.
 */
final class ModelChangedObserver implements ChooserModelObserver {
	final ShareActionProvider provider;

	/**
	 * The byte argument is ignored.
	 */
	ModelChangedObserver(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}

	public boolean onChooseActivity(ActivityChooserModel model, Intent intent) {
		if (provider.chooserListener != null) {
			provider.chooserListener.onShareTargetSelected(provider, intent);
		}
		return false;
	}
}
