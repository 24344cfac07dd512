package com.teldelor.ihab.tawfiq01;

/**
 * The audio cache: for each track URI, its cached file, whether it is cached, its status and
 * progress. Setters create a missing entry.
 */
public interface AudioCacheStore {
    CacheItem getItem(String uri);
    CacheStatus getStatus(String uri);
    boolean hasItem(String uri);
    boolean isCached(String uri);
    /** The folder the cached files go into. */
    String getCacheDirPath();
    String getTempPath(String uri);
    String getDownloadPath(String uri);
    /** The path of the entry's file, or an empty string. */
    String getPath(String uri);
    void setPath(String uri, String path);
    void setCached(String uri, boolean cached);
    void setStatus(String uri, CacheStatus status);
    void setProgress(String uri, int progress);
    void setProgressAndStatus(String uri, int progress, CacheStatus status);
    void setListener(CacheListener listener);
}
