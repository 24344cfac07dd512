/*
 * Cancelling the dialog aborts the pending track-info task on the Audio93122 screen, clears it and
 * its item, and removes dialog 3.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {
    final Audio93122 audio;

    CancelTaskDialogListener2(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is pending; cancel(true) allows the running task to be
        // interrupted.
        if(this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.trackInfoItem = null;
            this.audio.removeDialog(3);
        }

    }
}
