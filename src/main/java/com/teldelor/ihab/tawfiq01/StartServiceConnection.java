package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class StartServiceConnection implements ServiceConnection {
    final Audio93134 activity;

    StartServiceConnection(Audio93134 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Same ServiceBinder cast assumption as the player connection.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        // The file name is per activity, so each screen loads its own cache data.
        this.activity.cacheService.requestLoad("Audio93134_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        // The flag drops and the cache state is cleared, but the cacheService field is not
        // reset here.
        this.activity.backgroundTask = null;
    }
}
