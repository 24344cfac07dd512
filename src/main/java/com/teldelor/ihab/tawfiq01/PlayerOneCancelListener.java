package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerOneCancelListener implements DialogInterface.OnCancelListener {
    final Audio93119 audio;
    
    PlayerOneCancelListener(Audio93119 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * Cancelling the dialog stops a running track info load, drops the task reference and removes
     * dialog 3. With no task, nothing happens.
     */
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio93119.stopInfoLoading(audio);
            Audio93119.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
