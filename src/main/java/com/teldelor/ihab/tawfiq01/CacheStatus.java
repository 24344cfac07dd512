package com.teldelor.ihab.tawfiq01;

/**
 * State of one cache entry. Download states come from FileDownloader, playback states are set by
 * the screens' cache refresh tasks. Broadcasts carry it as its name().
 */
public enum CacheStatus {
    NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
