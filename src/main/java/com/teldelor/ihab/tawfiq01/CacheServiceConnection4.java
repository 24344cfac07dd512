package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4
        implements ServiceConnection
{
    final Audio93133 activity;

    CacheServiceConnection4(Audio93133 activity)
    {
        this.activity = activity;
    }

    /**
     * On bind this keeps the cache service, marks it bound, and asks it to load the cache file
     * named for Audio93133.
     */
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // this gets called when the service is first connected
        // get a reference to it here so we can interact with it
        this.activity.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
        this.activity.cacheServiceBound = true;

        this.activity.cacheService.requestLoad("Audio93133_cache.dat");
    }

    /**
     * Clears the bound flag first, then drops the playlist loader.
     */
    public final void onServiceDisconnected(ComponentName className)
    {
        this.activity.cacheServiceBound = false;
        this.activity.cacheStore = null;
    }
}
