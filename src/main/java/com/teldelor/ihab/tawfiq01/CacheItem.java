package com.teldelor.ihab.tawfiq01;

/**
 * One entry of the audio cache. The map holds its key (the track URI).
 */
public class CacheItem {
    String path = "";
    boolean cached;
    CacheStatus status = CacheStatus.NONE;
    int progress;

    /** A fresh entry that is not cached and has status NONE. */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public boolean isCached() {
        return cached;
    }

    public CacheStatus getStatus() {
        return status;
    }
}
