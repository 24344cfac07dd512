package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;

import java.io.File;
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
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.AUDIO_FOLDER", "Audio93114");
        intent.putExtra("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void assetTrackBecomesTheDefaultOfEachType() {
        AudioItem item = new AudioItem("track1.wav", "Track 1", "", MediaType.ASSET, "", "", "");
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals("com.teldelor.ihab.tawfiq01.SetRingtoneService.RINGTONE_SET", set(item, type));
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
            ContentValues values = inserts.get(inserts.size() - 1).getContentValues();
            assertEquals(Boolean.TRUE, values.getAsBoolean(type == 1 ? "is_ringtone" : type == 2 ? "is_notification" : "is_alarm"));
            assertTrue(new File(values.getAsString("_data")).length() > 0);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }
    }

    @Test
    public void liveStreamIsRefused() {
        AudioItem item = new AudioItem("http://127.0.0.1:8000/live", "Live", "", MediaType.STREAM, "", "", "");
        assertEquals("com.teldelor.ihab.tawfiq01.SetRingtoneService.ERROR", set(item, RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
