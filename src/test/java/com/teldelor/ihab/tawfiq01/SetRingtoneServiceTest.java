/*
 * Runs SetRingtoneService synchronously on hand-built intents and checks three results: what it
 * broadcasts, what it inserts through the content resolver, and which bytes the new default URI
 * serves. An asset track must become the default for each of the three ringtone types, and a live
 * stream must be refused with no default set.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service on one request and returns the action it broadcast. */
    private String set(AudioItem item, int type) {
        // The extras name the item, the asset folder and the type; with folder "Audio93114" the
        // track below resolves to the asset "Audio93114/track1.wav".
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", "Audio93114");
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts pile up across calls, so only the newest one belongs to this request.
        return sent.get(sent.size() - 1).getAction();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read() returns -1 at end of stream.
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void assetTrackBecomesTheDefaultOfEachType() throws IOException {
        AudioItem item = new AudioItem("track1.wav", "Track 1", "", MediaType.ASSET, "", "", "");
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET", set(item, type));
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
            // RingtoneManager's type constants are 1 for ringtone, 2 for notification and 4 for
            // alarm, so the last branch covers alarm. Inserts also accumulate, so the newest one
            // belongs to this call.
            assertEquals(Boolean.TRUE, inserts.get(inserts.size() - 1).getContentValues()
                    .getAsBoolean(type == 1 ? "is_ringtone" : type == 2 ? "is_notification" : "is_alarm"));
            try (InputStream in = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, type));
                 InputStream asset = app.getAssets().open("Audio93114/track1.wav")) {
                // Comparing the whole contents checks that the asset was copied, not only that
                // some URI was set.
                assertArrayEquals(readAll(asset), readAll(in));
            }
        }
    }

    @Test
    public void liveStreamIsRefused() {
        AudioItem item = new AudioItem("http://127.0.0.1:8000/live", "Live", "", MediaType.STREAM, "", "", "");
        assertEquals("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR", set(item, RingtoneManager.TYPE_RINGTONE));
        // Each test gets a fresh Robolectric environment, so no default ringtone exists before
        // this call, and none may exist after it.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
