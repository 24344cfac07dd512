package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio93123 audio;

    CacheServiceConnection3(Audio93123 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Cache state is loaded from a fixed file as soon as the service connects.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.serviceStarted = true;
        this.audio.audioCacheService.load("Audio93123_cache.dat");
        Audio93123.access$4800();
    }

    /**
     * Clears serviceStarted. The audioCacheService reference is not cleared here.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceStarted = false;
        Audio93123.access$7800(this.audio);
        Audio93123.access$4800();
    }
}
