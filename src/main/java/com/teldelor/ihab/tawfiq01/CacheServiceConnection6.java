/*
 * Receives AudioCacheService for Audio93130. On connect it stores the service, marks it bound, and
 * asks it to load Audio93130_cache.dat. On disconnect it clears only the bound flag and calls
 * static helpers on Audio93130.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio93130 audio;
    
    CacheServiceConnection6(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.cacheServiceBound = true;
        this.audio.cacheService.requestLoad("Audio93130_cache.dat");
        Audio93130.access$4800();
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The cacheService field keeps its last reference, so only cacheServiceBound reports that
        // the connection was lost.
        this.audio.cacheServiceBound = false;
        Audio93130.access$7800(this.audio);
        Audio93130.access$4800();
    }
}
