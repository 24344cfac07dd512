package com.teldelor.ihab.tawfiq01;

/**
 * Given to the service's first cache in onCreate: every status change goes out as a STATUS_CHANGE
 * broadcast.
 */
public class CacheStoreListener implements CacheListener {
    final AudioCacheService service;

    public CacheStoreListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheStatus status) {
        service.broadcastStatusChange(uri, status);
    }
}
