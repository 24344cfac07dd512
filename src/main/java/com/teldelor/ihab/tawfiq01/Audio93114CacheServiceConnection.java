package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; cacheServiceBound is true only while it is connected.
 */
final class Audio93114CacheServiceConnection implements ServiceConnection {

   final Audio93114 audio;

   Audio93114CacheServiceConnection(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.audio.cacheServiceBound = true;
      // Loading starts right after binding, from the file Audio93114_cache.dat.
      this.audio.cacheService.requestLoad("Audio93114_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // On disconnect, cacheServiceBound goes false and the cache service state is cleared.
      this.audio.cacheServiceBound = false;
      Audio93114.clearBackgroundTask(this.audio);
   }
}
