package com.fenvetor.missouri;

import android.os.AsyncTask;

/**
 * A background lookup behind the "Track info" dialog: the stream status or the tags of a file.
 * The activities keep the running one in a field of this type so that cancelling the dialog or
 * destroying the activity can cancel it.
 */
public abstract class MetadataTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
