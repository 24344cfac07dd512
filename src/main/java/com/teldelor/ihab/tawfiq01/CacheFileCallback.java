package com.teldelor.ihab.tawfiq01;

/**
 * Applies the end of a CacheFileTask deletion to the service: a deleted file leaves its entry not
 * cached and READY, and a DELETED broadcast; a failure is broadcast as an error.
 */
final class CacheFileCallback {
    final AudioCacheService service;
    final String uri;
    final String path;

    CacheFileCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onFileDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, path);
        } else
            service.broadcastErrorMessage(path, "The cached file could not be deleted");
    }
}
