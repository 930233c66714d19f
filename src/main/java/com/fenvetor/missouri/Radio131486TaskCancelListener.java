/*
 * When the dialog is cancelled, stops any running metadata task with interruption, drops it and
 * trackInfoItem, and removes dialog 3. With no task, nothing happens.
 */
package com.fenvetor.missouri;

import android.content.DialogInterface;

final class Radio131486TaskCancelListener implements DialogInterface.OnCancelListener {

	final Radio131486 radio;
	
	Radio131486TaskCancelListener (Radio131486 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (radio.metadataTask != null) {
			radio.metadataTask.cancel(true);
			radio.metadataTask = null;
			radio.trackInfoItem = null;
			radio.removeDialog(3);
			
		}
	}

}
