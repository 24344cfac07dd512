/*
 * Copies the file downloader's progress into the owning service's cache entries and re-broadcasts
 * it under the service's own actions. Only URIs that already have an entry in the cache are
 * touched; others are ignored. Downloading and downloaded broadcasts update the status and forward
 * the source and target paths. A cancellation only updates the status. An error sets the status
 * and sends an error broadcast, with or without the downloader's message.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * The owning service, whose cache field is used directly rather than through the service's
     * null-checking wrapper methods.
     */
    final AudioCacheService service;

    ///  Constructor
    ///   - Parameters:
    ///        parent - the AudioCacheService using the receiver
    ///
    public AudioCacheService$FileDownloaderReceiver(AudioCacheService parent) {
        super();
        this.service = parent;
    }

    //-----------------------------------------------------------------------------------------
    /// Called to handle an incoming broadcast from the FileDownloader Service
    ///   - Parameters:
    ///        context - the current app context
    ///        intent - the incoming intent
    ///
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // Broadcasts for URIs with no entry in the current cache are ignored, so no entry
                // is created here.
                if (service.cache.hasItem(fromUri)) {
                    final String toPath = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
                    service.broadcastDownloading(fromUri, toPath);

                }
            }
        }

        // This starts a new if rather than an else-if, but the action strings differ, so at most
        // one branch runs for an intent.
        if ("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (service.cache.hasItem(fromUri)) {
                    final String toPath = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.TO_PATH");
                    // Marking the item cached means a later startDownload without overwrite finds
                    // it through isCached and reuses the file if it still exists.
                    service.cache.setCached(fromUri, true);
                    service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
                    // The autoplay flag comes from the downloader's intent (startDownload sets it
                    // there) and is passed through to the service's downloaded broadcast.
                    final boolean autoplay = intent.getBooleanExtra("com.teldelor.ihab.tawfiq01.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                // Cancellation only changes the item's status; no broadcast is sent for it.
                if (service.cache.hasItem(fromUri))
                    service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (service.cache.hasItem(fromUri)) {
                    service.cache.setStatus(fromUri, CacheStatus.ERROR);
                    final String errorMessage = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        // broadcastErrorFile sends this text in the file extra of the error
                        // broadcast. Without a message, broadcastError sends an empty file value.
                        service.broadcastErrorFile(errorMessage);

                    }
                    else
                        service.broadcastError();
                }
            }
        }

    }

}
