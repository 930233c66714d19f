/*
 * Worker that reads a playlist item's audio for each start intent, stores a copy through
 * MediaStore and makes it the device default for the requested sound type. onHandleIntent opens
 * the source with open and hands the stream to save, which inserts the MediaStore row and copies
 * the bytes. It then passes the returned content uri to RingtoneManager and closes the source.
 * Exactly one result broadcast goes out per intent. Callers supply the item, an optional asset
 * folder and the type through the three extras at the end.
 */
package com.fenvetor.missouri;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a playlist item the default ringtone, notification or alarm sound: copies its audio (the
 * bundled asset, or the file its uri names) into the matching public folder, registered with
 * MediaStore, and sets it with RingtoneManager. It broadcasts RINGTONE_SET when done, or ERROR when
 * any step fails.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing item skips all work and still broadcasts ERROR.
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM_EXTRA);
        String folder = intent.getStringExtra(AUDIO_FOLDER_EXTRA);
        // Without a type extra, the sound becomes the phone ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE_EXTRA, RingtoneManager.TYPE_RINGTONE);
        String result = BROADCAST_ACTION_ERROR;

        if (item != null) {
            try {
                InputStream in = open(item, folder);
                try {
                    Uri uri = save(in, item, type);
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    result = BROADCAST_ACTION_RINGTONE_SET;
                } finally {
                    // The source is closed whether save succeeds or throws, and an IOException
                    // from close itself also ends as ERROR.
                    in.close();
                }
            } catch (IOException | RuntimeException e) {
                // Any step that fails leaves the result at ERROR.
            }
        }
        // This is sent on every path, including a missing item, so a listener gets one reply per
        // request.
        sendBroadcast(new Intent(result));
    }

    // The bundled asset at folder/uri, a file path, or a file's URL
    private InputStream open(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            // For example, folder "sounds" and uri "bell.mp3" open the asset "sounds/bell.mp3"; a
            // null or empty folder opens "bell.mp3" from the asset root.
            return getAssets().open((folder != null && folder.length() > 0) ? folder + "/" + uri : uri);
        } else if (Uri.parse(uri).getScheme() == null) {
            return new FileInputStream(uri);
        }
        return new URL(uri).openStream();
    }

    /**
     * Registers a sound of the type with MediaStore, in the public folder of such sounds, and
     * writes the audio into it. Returns the sound's content uri.
     */
    private Uri save(InputStream in, AudioItem item, int type) throws IOException {
        // Notification and alarm types get their own folders; every other type value, ringtone
        // included, goes to the ringtones folder.
        String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        // The last path segment serves as the file name and as the input for the MIME guess; an
        // unrecognized extension puts a null MIME type.
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        // For the three known types, exactly one of these flags is true; for any other type value
        // all three are false, and the copy is never flagged as music.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // From Android 10 MediaStore places the file itself; before, the row names the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        } else {
            File folder = Environment.getExternalStoragePublicDirectory(directory);
            // Creates the public folder and any missing parents, since the DATA path below points
            // inside it.
            folder.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(folder, name).getAbsolutePath());
        }

        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // A null insert result is turned into an IOException so the service reports ERROR.
        if (uri == null) {
            throw new IOException("MediaStore refused " + name);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1, writing only the count read, so a
            // final chunk of 100 bytes writes 100, not 8192.
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closed even when a read or write throws; the exception then propagates to
            // onHandleIntent.
            out.close();
        }
        return uri;
    }

    // Relevant Extras
    static final String AUDIO_ITEM_EXTRA = "com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM";
    /**
     * An empty or missing folder means the asset uri is opened from the asset root.
     */
    static final String AUDIO_FOLDER_EXTRA = "com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE_EXTRA = "com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE";

    // Broadcasts
    static final String BROADCAST_ACTION_RINGTONE_SET = "com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ACTION_ERROR = "com.fenvetor.missouri.SetRingtoneService.ERROR";
}
