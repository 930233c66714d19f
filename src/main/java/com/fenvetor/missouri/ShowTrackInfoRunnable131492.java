/*
 * Runnable for Radio131492's track-info path when only the item is available. It closes dialog 3,
 * drops the pending item and the loader, writes the shared display fields, and opens dialog 2.
 */
package com.fenvetor.missouri;

final class ShowTrackInfoRunnable131492 implements Runnable {
    
	final Radio131492 radio;
	final AudioItem item;
	
    ShowTrackInfoRunnable131492(Radio131492 radio, AudioItem item)
    {
    	this.radio = radio;
    	this.item = item;
    }
    
    @Override
    public void run()
    {
		// Dialog 3 is removed and the pending item cleared before dialog 2 opens.
		radio.removeDialog( 3 );
		radio.trackInfoItem = null;
		radio.trackInfoLoader = null;
    	// Shows only title and description; every other field is set blank.
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
    	// The offset is reset to the top so a new item's text does not open scrolled.
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
		radio.showDialog( 2 );
    }

 }
