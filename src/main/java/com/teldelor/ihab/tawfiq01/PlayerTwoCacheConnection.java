/*
 * Holds the cache service connection for Audio93120: on connect it stores the service, marks it
 * bound and requests a load of "Audio93120_cache.dat"; on disconnect it clears the bound flag and
 * playlistSyncTask.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerTwoCacheConnection implements ServiceConnection {
    final Audio93120 audio;
    
    PlayerTwoCacheConnection(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // A binder other than a ServiceBinder makes this cast throw ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestLoad("Audio93120_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.cacheServiceBound = false;
        audio.playlistSyncTask = null;
    }
}
