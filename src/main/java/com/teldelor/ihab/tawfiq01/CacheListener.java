package com.teldelor.ihab.tawfiq01;

/**
 * Told by an AudioCacheMap each time the status of one of its entries is set.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheStatus status);
}
