package com.teldelor.ihab.tawfiq01;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap from the named file in the app's private files and broadcasts LOADED
 * with it, or ERROR. A file not written yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.STORE_FILENAME);
        Intent reply = new Intent("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache;
        try {
            DataInputStream in = new DataInputStream(openFileInput(fileName));
            try {
                cache = AudioCacheMap.read(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        } catch (IOException e) {
            cache = null;
            reply.setAction("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.ERROR");
        }
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.putExtra(AudioCacheService.STORE_FILENAME, fileName);
        reply.putExtra("com.teldelor.ihab.tawfiq01.extra.AUDIO_CACHE", cache);
        sendBroadcast(reply);
    }
}
