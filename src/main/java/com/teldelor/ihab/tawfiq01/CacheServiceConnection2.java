/*
 * Connects the activity to the cache service: it stores the bound service, sets cacheServiceBound
 * and asks the service to load its data file. On disconnect it clears the flag and downloadTask.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
    final Audio93122 audio;

    CacheServiceConnection2(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound follows the cache service binding. Loading from Audio93122_cache.dat is
        // requested as soon as the service connects.
        this.audio.cacheServiceBound = true;
        this.audio.audioCacheService.requestLoad("Audio93122_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService is not cleared here, so it still holds the old service after a
        // disconnect.
        this.audio.cacheServiceBound = false;
        this.audio.downloadTask = null;
    }
}
