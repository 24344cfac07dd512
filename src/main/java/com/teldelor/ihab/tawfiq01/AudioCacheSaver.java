/*
 * Saves one AudioCacheMap per request on the IntentService worker thread. It takes the file name
 * and the parcelled map from the intent and overwrites that private file with write(). It then
 * broadcasts SAVED or ERROR with the file name, so the sender can match the reply.
 */
package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the named file in the app's private files, then
 * broadcasts SAVED or ERROR with that file name.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.STORE_FILENAME);
        AudioCacheMap cache = intent.getParcelableExtra("com.teldelor.ihab.tawfiq01.extra.AUDIO_CACHE");
        String result = "com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.SAVED";
        try {
            // MODE_PRIVATE replaces earlier contents rather than appending; the finally closes the
            // stream even when write throws.
            DataOutputStream out = new DataOutputStream(openFileOutput(fileName, MODE_PRIVATE));
            try {
                cache.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // An IOException from opening, writing or closing turns the reply into ERROR.
            result = "com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.ERROR";
        }
        Intent reply = new Intent(result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.STORE_FILENAME, fileName);
        sendBroadcast(reply);
    }
}
