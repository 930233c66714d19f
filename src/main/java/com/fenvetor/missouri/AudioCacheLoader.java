/*
 * An IntentService that rebuilds an AudioCacheMap from JSON in a private file and reports the
 * outcome by broadcast. The action is BROADCAST_PREFIX plus a suffix, which AudioCacheService's
 * receiver matches in full. The file name always rides along, so results of other loads can be
 * told apart.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map from the private file FILENAME and broadcasts LOADED with it as AUDIO_CACHE,
 * or ERROR when the file can't be read. A file not written yet loads as an empty map, so the
 * station's cache starts out under that name.
 */
public class AudioCacheLoader extends IntentService {
	static final String BROADCAST_PREFIX = "com.fenvetor.missouri.AudioCacheLoader.broadcast";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
		AudioCacheMap cache = new AudioCacheMap();
		String result = ".LOADED";

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = openFileInput(fileName);

			try {
				byte[] buffer = new byte[8192];
				int count;

				// read returns -1 at the end of the file, which ends the loop.
				while ((count = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}

			// Expects an object whose items array holds uri, path, downloaded, progress and state
			// for each track, as AudioCacheSaver writes it; a missing key throws JSONException.
			JSONArray items = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String uri = item.getString("uri");
				cache.setFilePath(uri, item.getString("path"));
				cache.setDownloaded(uri, item.getBoolean("downloaded"));
				// An unknown state name makes valueOf throw IllegalArgumentException, which is
				// caught below as an error.
				cache.setProgressAndStatus(uri, item.getInt("progress"), CacheState.valueOf(item.getString("state")));
			}
		} catch (FileNotFoundException e) {
			// Nothing saved under this name yet: the empty map
		} catch (JSONException | IOException | IllegalArgumentException e) {
			result = ".ERROR";
		}

		Intent broadcast = new Intent(BROADCAST_PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.FILENAME_EXTRA, fileName);

		if (result.equals(".LOADED")) {
			// The map is sent only on success; after an error, the partly filled map is dropped.
			broadcast.putExtra(AudioCacheService.AUDIO_CACHE_EXTRA, cache);
		}

		sendBroadcast(broadcast);
	}
}
