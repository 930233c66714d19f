/*
 * Fallback for Radio131504: it ends the pending fetch and shows dialog 2 with only the item's
 * title and description. The fields end up as InfoCallback131504 leaves them for a null TrackInfo.
 */
package com.fenvetor.missouri;

final class InfoErrorPost implements Runnable {
    
	final Radio131504 radio;
	final AudioItem item;
	
    InfoErrorPost(Radio131504 radio, AudioItem item)
    {
    	this.radio = radio;
    	this.item = item;
    }
    
    @Override
    public void run()
    {
		// Dialog 3 and the progress are removed before dialog 2 opens.
		radio.removeDialog( 3 );
		radio.trackInfoItem = null;
		radio.loaderTask = null;
    	// Shows only title and description; every other field is set blank.
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoDescription = item.getDescription();
    	// The scroll is reset so the dialog starts at the top.
    	radio.trackInfoScrollY = 0;
    	radio.showingTrackInfo = true;
		radio.showDialog( 2 );
    }

 }
