package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskDialogListenerB implements DialogInterface.OnCancelListener {
    final Audio93123 audio;

    CancelTaskDialogListenerB(Audio93123 audio) {
        this.audio = audio;
    }

    /**
     * Acts only if a track info task exists. The task is cancelled with interruption allowed
     * before dialog 3 is removed.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if(this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio93123.access$5300(this.audio);
            Audio93123.access$5000(this.audio);
            this.audio.removeDialog(3);
        }

    }
}
