/*
 * Drives SetRingtoneService the way a caller would. Each test packs an audio item, a playlist
 * folder and a ringtone type into an intent, lets Robolectric run the intent service, and reads
 * back two things: the last broadcast action and the default sound that RingtoneManager then
 * reports. One case copies a bundled asset into the notification slot and compares the bytes. The
 * other points at a file that does not exist and expects an error broadcast with no ringtone set.
 */
package com.fenvetor.missouri;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Sent as the AUDIO_FOLDER extra. The asset test also opens tone.wav beneath it to get the
     * expected bytes, so both must name the same folder.
     */
    private static final String FOLDER = "Radio131472/radio_playlist_515082_504518_131472";

    private final Application application = RuntimeEnvironment.getApplication();

    // Starts the service as an activity does; the host runs onHandleIntent
    private String setSound(AudioItem item, int type) {
        Intent intent = new Intent(application, SetRingtoneService.class);
        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.AUDIO_FOLDER", FOLDER);
        intent.putExtra("com.fenvetor.missouri.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        // Only the newest broadcast counts. get(size - 1) throws when the service sent none, so a
        // silent service fails the test instead of yielding null.
        List<Intent> sent = shadowOf(application).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1. Only count bytes of each chunk are
        // written, so a short final read adds no stale bytes from the buffer. The stream is closed
        // here, not by the caller.
        for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void aBundledAssetBecomesTheDefaultNotificationSound() throws IOException {
        AudioItem tone = new AudioItem("tone.wav", "Station tone", "", PlaylistItemType.ASSET);

        assertEquals("com.fenvetor.missouri.SetRingtoneService.RINGTONE_SET",
                setSound(tone, RingtoneManager.TYPE_NOTIFICATION));

        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(sound);
        assertArrayEquals(read(application.getAssets().open(FOLDER + "/tone.wav")),
                read(application.getContentResolver().openInputStream(sound)));
        // Setting the notification sound must leave the alarm slot unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void anItemWhoseAudioDoesNotExistSendsError() {
        // A FILE item with an absolute path under the files directory that nothing creates, so the
        // service cannot find its audio.
        AudioItem missing = new AudioItem(application.getFilesDir() + "/missing.wav", "Missing", "",
                PlaylistItemType.FILE);

        assertEquals("com.fenvetor.missouri.SetRingtoneService.ERROR",
                setSound(missing, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_RINGTONE));
    }
}
