package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio93115CacheServiceConnection implements ServiceConnection {

    private final Audio93115 audio;

    Audio93115CacheServiceConnection(Audio93115 audio) {
        this.audio = audio;
    }

    /**
     * Once the cache service binds, this loads the cache file named for this screen. cacheServiceBound
     * follows the binding and is cleared on disconnect.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        //get service
        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio93115_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
        audio.cacheServiceBound = false;
        audio.pendingRequest = null;
    }
}
