/*
 * Click listener for share submenu items. It loads the ActivityChooserModel for the provider's
 * context and history file, asks it for the intent at the item's index, and starts that activity.
 */
package com.fenvetor.missouri;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Sends the share intent to the activity a ShareActionProvider's submenu item stands for: the
 * item's id is the activity's index in the model.
 */
final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
	final ShareActionProvider provider;

	/**
	 * The byte argument is ignored.
	 */
	MenuItemClickHandler(ShareActionProvider provider, byte unused) {
		this.provider = provider;
	}

	public boolean onMenuItemClick(MenuItem item) {
		ActivityChooserModel dataModel = ActivityChooserModel.get(provider.context,
				provider.historyFileName);
		Intent intent = dataModel.chooseActivity(item.getItemId());
		// Nothing starts on a null intent, but true is still returned, so the click counts as
		// handled either way.
		if (intent != null) {
			provider.context.startActivity(intent);
		}
		return true;
	}
}
