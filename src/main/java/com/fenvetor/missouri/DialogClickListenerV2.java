package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogClickListenerV2 implements DialogInterface.OnClickListener {
	DialogClickListenerV2(final Radio131501 radio) {
		this.radio = radio;
	}

	final Radio131501 radio;
	
	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		// Every button, whatever whichButton is, clears the flag the same way.
		radio.showingTrackInfo = false;
	}
}
