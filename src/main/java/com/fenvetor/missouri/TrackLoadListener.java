/*
 * Handles the outcome of one AudioItem's metadata load. On success the info is passed to
 * radio.showTrackInfo together with the item.
 */
package com.fenvetor.missouri;

final class TrackLoadListener implements TrackLoadCallback {

	final Radio131492 radio;
	final AudioItem item;
	
	TrackLoadListener( Radio131492 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onLoaded( StreamMetadata info )
	{
		radio.showTrackInfo( item, info );
		
	}

	@Override
	public void onError( String html, int code )
	{
		String message = "onError: " + code + " for: " + html;
		// Only BAD_URI and NOT_A_STATUS_PAGE keep the HTML in lastBadHtml. Other codes change
		// nothing.
		switch ( code ) {
		case MetadataFetchTask.BAD_URI:
		case MetadataFetchTask.NOT_A_STATUS_PAGE:
	        radio.lastBadHtml= html;
	        break;
		}
	}

}
