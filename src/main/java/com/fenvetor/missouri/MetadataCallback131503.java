/*
 * Pairs a lookup's result with the one AudioItem it was built for and hands both to Radio131503's
 * applyMetadata; a failure can only change lastBadHtml.
 */
package com.fenvetor.missouri;

/**
 * Receives the outcome of loading an item's metadata and forwards a result to the activity for
 * display.
 */
final class MetadataCallback131503
        implements
        TrackLoadCallback
{

    /**
     * Captured at construction, so a result that arrives later is still paired with the item it
     * was requested for.
     */
    final AudioItem item;
    final Radio131503 radio;

    MetadataCallback131503(Radio131503 radio,
            AudioItem audioitem)
    {
        super();
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onLoaded(StreamMetadata meta)
    {
        radio.applyMetadata(item, meta);
    }

    @Override
    public final void onError(String url,
            int error)
    {
        (new StringBuilder()).append(
                "onError: ").append(error)
                .append(" for: ").append(url)
                .toString();
        // The default label comes first, but switch matching does not depend on label order, so -1
        // and -3 still reach the assignment.
        switch (error)
        {
        default:
            break;

        // Only codes -1 and -3 record the URL in lastBadHtml; every other code is ignored.
        case MetadataFetchTask.NOT_A_STATUS_PAGE:
        case MetadataFetchTask.BAD_URI:
            radio.lastBadHtml = url;
            break;
        }
    }
}
