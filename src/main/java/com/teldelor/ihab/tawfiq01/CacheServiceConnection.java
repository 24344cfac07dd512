/*
 * Binds Audio93113 to AudioCacheService: on connect it stores the service, marks it bound and
 * loads the named cache file; on disconnect it clears the flag and calls access$7800.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio93113 audio;

   CacheServiceConnection(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      this.audio.cacheServiceBound = true;
      // Loaded on every connection, after the bound flag is set.
      this.audio.cacheService.loadCache("Audio93113_cache.dat");
      Audio93113.access$4800();
   }

   @Override
   public final void onServiceDisconnected(ComponentName className) {
      this.audio.cacheServiceBound = false;
      Audio93113.access$7800(this.audio);
      Audio93113.access$4800();
   }
}
