/*
 * On cancel, interrupts and drops any pending track task, clears its item and removes dialog 3.
 * With no task pending it does nothing.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    private final Audio93115 audio;

    CancelTaskDialogListener(Audio93115 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (audio.pendingTrackTask != null) {
            audio.pendingTrackTask.cancel(true);
            audio.pendingTrackTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}
