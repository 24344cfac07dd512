/*
 * On cancel of a dialog, calls cancel(true) on Audio93134.infoTask, clears infoTask and
 * pendingItem, and removes dialog 3; when no task is pending, nothing happens.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio93134 audio;
    
    GettingTrackInfoCancelListener(final Audio93134 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}
