/*
 * Tracks the cache service binding for the Audio93118 screen and asks the service to load its
 * saved cache data as soon as it connects.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio93118 audio;

    CacheServiceConnection3(Audio93118 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.cacheServiceBound = true;
        // The load uses the fixed file name "Audio93118_cache.dat".
        this.audio.cacheService.requestLoad("Audio93118_cache.dat");
    }

    /**
     * Clears cacheServiceBound. The cacheService reference is not cleared here.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.cacheServiceBound = false;
        // Also drops the screen's reference to playlistLoadTask.
        this.audio.playlistLoadTask = null;
    }
}
