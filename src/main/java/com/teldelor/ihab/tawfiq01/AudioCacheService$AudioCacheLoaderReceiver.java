/*
 * Reacts to the cache loader's broadcasts for the owning service, and only for the file that
 * service is currently loading. On a successful load it installs the received cache map as the
 * service's store, attaches a listener, and announces the load. On cancellation or error it only
 * announces the outcome. Every accepted outcome ends by clearing the loading flag and the loading
 * file name.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * The owning service, whose package-private cache and loading fields this receiver reads and
     * resets.
     */
    final AudioCacheService service;
    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService parent) {
        super();
        this.service = parent;
    }

    //-----------------------------------------------------------------------------------------
    /// Called to handle an incoming broadcast from the AudioCacheLoader Service
    ///   - Parameters:
    ///        context - the current app context
    ///        intent - the incoming intent
    ///
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            // A result for any other name, such as an earlier load that was replaced by a newer
            // request, is ignored so it cannot overwrite the current cache.
            if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                service.cacheFileName = fileName;
                // The parcelled cache map replaces the service's whole store, not only some of its
                // items.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.teldelor.ihab.tawfiq01.extra.AUDIO_CACHE");
                // Clearing a matching pending name stops the saver receiver from starting this
                // same load again later.
                if (fileName.equals(service.pendingFileName))
                    service.pendingFileName = "";

                service.cache.setListener(new CacheLoadListener(this));

                service.broadcastLoaded(fileName);
                service.loading = false;
                // loadCache skips a name equal to loadingFileName, so clearing it here lets the
                // same file be loaded again later.
                service.loadingFileName = "";
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            if ((fileName != null) && (fileName.equals(service.loadingFileName))) {

                service.broadcastCancelled(fileName);

                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            if ((fileName != null) && (fileName.equals(service.loadingFileName))) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";

            }
        }
    }

}
