/*
 * Callback for one item's track load: success passes the metadata to the activity, and a bad-URI
 * or not-a-status-page error records the failing URL there.
 */
package com.fenvetor.missouri;

/**
 * Handler that receives track URL loading events.
 */
final class RadioErrorListener implements TrackLoadCallback
{
	final Radio131489 radio;
	final AudioItem item;
	
	RadioErrorListener(final Radio131489 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void onError(final String audioUrl, final int errorCode)
	{
		switch (errorCode)
		{
			case MetadataFetchTask.BAD_URI:
			case MetadataFetchTask.NOT_A_STATUS_PAGE:
				radio.failedUrl = audioUrl;
				break;
			// Other error codes leave the activity unchanged.
			default:
				break;
		}
	}
	
	public void onLoaded(final StreamMetadata resolved)
	{
		radio.postTrackInfo(item, resolved);
	}
}
