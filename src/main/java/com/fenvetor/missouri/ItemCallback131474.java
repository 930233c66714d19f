/*
 * Handles the metadata load for one playlist item: success shows that item's track info with the
 * result.
 */
package com.fenvetor.missouri;

final class ItemCallback131474
implements TrackLoadCallback
{
    ItemCallback131474(Radio131474 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }
	
	public final void onLoaded(StreamMetadata result)
	{
		Radio131474.showTrackInfo(radio, item, result);
	}

	public final void onError(String html, int code)
	{
		String msg;
 		msg = "onError: " + code + " for: " + html;
		// Only the BAD_URI and NOT_A_STATUS_PAGE codes keep the html in lastBadHtml; other codes
		// change nothing.
		switch(code)
		{
    		case MetadataFetchTask.BAD_URI:
    		case MetadataFetchTask.NOT_A_STATUS_PAGE:
        		radio.lastBadHtml = html;
        		break;                      		
		}
	}
	
	final Radio131474 radio;
	final AudioItem item;
}
