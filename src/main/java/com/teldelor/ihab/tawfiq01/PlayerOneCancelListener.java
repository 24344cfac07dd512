/*
 * When a dialog is cancelled, interrupts the pending info task, clears it and the item being
 * fetched, and removes dialog 3; without a pending task nothing happens.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerOneCancelListener implements DialogInterface.OnCancelListener {
    final Audio93120 audio;
    
    PlayerOneCancelListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.fetchingInfoItem = null;
            audio.removeDialog(3);
        }
    }
}
