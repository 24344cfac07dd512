/*
 * Handles the cache saver's broadcasts for the owning service, and only for the file that service
 * is currently saving. Each outcome (saved, cancelled or error) is announced, then the saving flag
 * and saving file name are cleared. After that, any pending file name is passed to loadCache. This
 * is the second half of requestLoad's switch: requestLoad records the new name as pending and
 * saves the current cache, and this receiver then starts the load.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    /**
     * The owning service, whose saving and pending fields this receiver reads and resets.
     */
    final AudioCacheService service;
    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService parent) {
        super();
        this.service = parent;
    }

    //-----------------------------------------------------------------------------------------
    /// Called to handle an incoming broadcast from the AudioCacheSaver Service
    ///   - Parameters:
    ///        context - the current app context
    ///        intent - the incoming intent
    ///
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            // Results for other names are dropped, so a stale save cannot end the current one.
            if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                service.broadcastSaved(fileName);
                service.saving = false;
                // saveCache skips a name equal to savingFileName, so this reset must happen before
                // any later save of the same file.
                service.savingFileName = "";
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    // Example: "a.dat" is loaded and requestLoad("b.dat") sets pending to "b.dat"
                    // and saves "a.dat". When SAVED for "a.dat" arrives here, loadCache("b.dat")
                    // starts.
                    service.loadCache(service.pendingFileName);
                    // loadCache clears a matching pending name only when it starts a load; this
                    // reset also covers the case where it skips, for example because that name is
                    // already loading.
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                service.broadcastCancelled(fileName);
                service.saving = false;
                service.savingFileName = "";
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    // A cancelled save still goes on to the pending load, so the switch happens
                    // even though the previous cache was not archived.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }
            }
        }
        else if ("com.teldelor.ihab.tawfiq01.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String fileName = intent.getStringExtra("com.teldelor.ihab.tawfiq01.extra.FILENAME");
            if ((fileName != null) && (fileName.equals(service.savingFileName))) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
                    // An error takes the same path as cancellation, so the pending load still
                    // runs.
                    service.loadCache(service.pendingFileName);
                    service.pendingFileName = "";
                }

            }
        }
    }

}
