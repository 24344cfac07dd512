/*
 * Cancelling the dialog aborts pendingTask on the Audio93118 screen, allowing interruption, clears
 * it and pendingItem, and removes dialog 3. Nothing happens when no task is pending.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskDialogListenerB implements DialogInterface.OnCancelListener {
    final Audio93118 audio;

    CancelTaskDialogListenerB(Audio93118 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }

    }
}
