/*
 * Handles the metadata load for one playlist item: success shows that item's track info with the
 * result.
 */
package com.fenvetor.missouri;

final class ItemCallback131475
implements TrackLoadCallback
{
	ItemCallback131475(Radio131475 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public final void onLoaded(StreamMetadata result)
	{
		Radio131475.showTrackInfo(radio, item, result);
	}

	public final void onError(String url, int error)
	{
		String msg;
		msg = "onError: " + error + " for: " + url;
		// Only the NOT_A_STATUS_PAGE and BAD_URI codes keep the url in lastBadHtml; other codes
		// leave the activity unchanged.
		switch (error)
		{
		case MetadataFetchTask.NOT_A_STATUS_PAGE:
		case MetadataFetchTask.BAD_URI:
			radio.lastBadHtml = url;
			break;
		}
	}

	final Radio131475 radio;
	final AudioItem item;
}
