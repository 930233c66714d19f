/*
 * An IntentService that turns a parcelled AudioCacheMap into JSON, writes it to a private file,
 * then broadcasts the outcome. Its keys and layout are the ones AudioCacheLoader reads back.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes the AUDIO_CACHE map it is given to the private file FILENAME as JSON, then broadcasts
 * SAVED or ERROR with the file name.
 */
public class AudioCacheSaver extends IntentService {
	static final String BROADCAST_PREFIX = "com.fenvetor.missouri.AudioCacheSaver.broadcast";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.FILENAME_EXTRA);
		AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.AUDIO_CACHE_EXTRA);
		String result = ".SAVED";

		try {
			JSONArray items = new JSONArray();

			// Each entry becomes an object with five keys, and the state is stored as its enum
			// name so CacheState.valueOf can restore it.
			synchronized (cache) {
				for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
					CacheItem item = entry.getValue();
					items.put(new JSONObject().put("uri", entry.getKey()).put("path", item.filePath)
							.put("downloaded", item.downloaded).put("progress", item.progress)
							.put("state", item.state.name()));
				}
			}

			// MODE_PRIVATE replaces any earlier content, so the file holds only this map.
			OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);

			try {
				out.write(new JSONObject().put("items", items).toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException | IOException e) {
			// Any JSON or write failure reports ERROR, still with the file name.
			result = ".ERROR";
		}

		Intent broadcast = new Intent(BROADCAST_PREFIX + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.FILENAME_EXTRA, fileName);
		// Unlike the loader's broadcast, this one carries no map.
		sendBroadcast(broadcast);
	}
}
