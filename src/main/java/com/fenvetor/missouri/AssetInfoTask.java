/*
 * A MetadataTask that reads tags from an asset descriptor in doInBackground and passes the result,
 * null included, to its TrackInfoListener in onPostExecute.
 */
package com.fenvetor.missouri;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags (artist, album, year, genre) of a bundled audio asset, then closes its
 * descriptor.
 */
public class AssetInfoTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoListener listener;

	public AssetInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
		// Only the first descriptor is read; the task owns it and closes it in the finally block,
		// whether reading succeeds or fails.
		AssetFileDescriptor asset = descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();

		try {
			// Offset and length select the asset's bytes within the shared file descriptor.
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return FileInfoTask.readTags(retriever);
		} catch (RuntimeException e) {
			// not audio
			return null;
		} finally {
			FileInfoTask.release(retriever);

			try {
				asset.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
