package com.teldelor.ihab.tawfiq01;

/**
 * Given to a cache that the loader receiver has just put in place: every status change goes out
 * as a STATUS_CHANGE broadcast of the receiver's service.
 */
public class CacheLoadListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    public CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
