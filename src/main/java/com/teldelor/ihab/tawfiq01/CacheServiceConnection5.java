/*
 * Tracks the binding of the audio cache service for Audio93127. On connect it stores the service,
 * sets cacheBound and requests loading of the activity's own cache file. On disconnect it drops
 * the flag and calls clearCacheState.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio93127 activity;

    CacheServiceConnection5(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // The load is requested right after binding, before anything else in this callback uses
        // the service.
        this.activity.audioCacheService.requestLoad("Audio93127_cache.dat");
        Audio93127 audio93127 = this.activity;
        Audio93127.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        Audio93127.clearCacheState(this.activity);
        Audio93127 audio93127 = this.activity;
        Audio93127.getListPosition();
    }
}
