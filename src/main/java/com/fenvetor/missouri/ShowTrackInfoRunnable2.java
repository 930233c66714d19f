package com.fenvetor.missouri;

final class ShowTrackInfoRunnable2 implements Runnable {
    
	final Radio131492 radio;
	final AudioItem item;
	
    ShowTrackInfoRunnable2(Radio131492 radio, AudioItem item)
    {
    	this.radio = radio;
    	this.item = item;
    }
    
    @Override
    public void run()
    {
		// Dialog 3 and the progress are removed before dialog 2 opens.
		radio.removeDialog( 3 );
		Radio131492.hideProgress( radio );
		Radio131492.clearTrackInfo( radio );
    	// Shows only title and source; every other field is set blank.
    	radio.trackInfoTitle = item.getTitle();
    	radio.trackInfoArtist = "";
    	radio.trackInfoAlbum = "";
    	radio.trackInfoYear = "";
    	radio.trackInfoShoutcast = "";
    	radio.trackInfoSource = item.getSource();
    	Radio131492.refreshTrackInfoView( radio );
    	radio.showingTrackInfo = true;
		radio.showDialog( 2 );
    }

 }
