package com.fenvetor.missouri;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

	final Radio131492 radio;

	DialogClickListener3( Radio131492 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{	
		// Any button, whatever "which" is, marks the details as no longer shown.
		radio.showingTrackInfo = false;
	}
}
