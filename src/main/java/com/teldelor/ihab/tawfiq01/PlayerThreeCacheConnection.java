/*
 * Holds the cache service connection for Audio93121: on connect it stores the service, marks it
 * bound and requests a load of "Audio93121_cache.dat"; on disconnect it clears the bound flag and
 * downloadTask.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerThreeCacheConnection implements ServiceConnection {
    final Audio93121 audio;
    
    PlayerThreeCacheConnection(Audio93121 audio) {
        super();
        this.audio = audio;
    }

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a ServiceBinder, or the cast throws ClassCastException.
		audio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		audio.cacheServiceBound = true;
		audio.audioCacheService.requestLoad("Audio93121_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The cache service is marked unbound before the download task is dropped.
		audio.cacheServiceBound = false;
		audio.downloadTask = null;
	}
}
