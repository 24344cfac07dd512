/*
 * On cancel of the progress dialog, stops the running metadata request and clears its state. If
 * metadataTask is null, nothing is done and dialog 3 is not removed.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio93121 audio;

    ProgressCancelListener(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.metadataTask != null) {
            // The task is cancelled with true and then dropped, and pendingTrackInfoItem is
            // cleared so no stale item is kept.
            this.audio.metadataTask.cancel(true);
            this.audio.metadataTask = null;
            this.audio.pendingTrackInfoItem = null;
            this.audio.removeDialog(3);
        }
    }
}
