/*
 * When the dialog is cancelled, stops any running metadata task with interruption, drops it and
 * the pending item, and removes dialog 3. With no task, nothing happens.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131485TaskCancelListener implements DialogInterface.OnCancelListener {

	final Radio131485 radio;
	
	Radio131485TaskCancelListener (Radio131485 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (radio.metadataTask != null) {
			radio.metadataTask.cancel(true);
			radio.metadataTask = null;
			radio.pendingItem = null;
			radio.removeDialog(3);
			
		}
	}

}
