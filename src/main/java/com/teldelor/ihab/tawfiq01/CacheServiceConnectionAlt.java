package com.teldelor.ihab.tawfiq01;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio93129 activity;

    CacheServiceConnectionAlt(Audio93129 audio) {
        this.activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Same ServiceBinder cast assumption as the player connection.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // The file name is per activity, so each screen loads its own cache data.
        this.activity.audioCacheService.requestLoad("Audio93129_cache.dat");
        Audio93129 audio93129 = this.activity;
        Audio93129.getListPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        // The flag drops and the cache state is cleared, but the audioCacheService field is not
        // reset here.
        Audio93129.clearCacheState(this.activity);
        Audio93129 audio93129 = this.activity;
        Audio93129.getListPosition();
    }
}
