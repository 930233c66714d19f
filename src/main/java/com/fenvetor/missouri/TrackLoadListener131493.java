/*
 * Bridges one MetadataFetchTask result for an AudioItem to Radio131493. Metadata, which may be
 * null, goes to the static postTrackInfo, and lasting errors store the uri.
 */
package com.fenvetor.missouri;

final class TrackLoadListener131493 implements TrackLoadCallback {

	final Radio131493 radio;
	final AudioItem item;
	
	TrackLoadListener131493( Radio131493 radio, AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public void onLoaded( StreamMetadata info )
	{
		Radio131493.postTrackInfo( radio, item, info );
		
	}

	@Override
	public void onError( String html, int code )
	{
		String message = "onError: " + code + " for: " + html;
		// Only codes -3 and -1 store the returned HTML; other codes are ignored.
		switch ( code ) {
		case MetadataFetchTask.BAD_URI:
		case MetadataFetchTask.NOT_A_STATUS_PAGE:
	        // Per TrackLoadCallback, this string is the stream uri, whatever the parameter name
	        // says.
	        radio.lastHtml= html;
	        break;
		}
	}

}
