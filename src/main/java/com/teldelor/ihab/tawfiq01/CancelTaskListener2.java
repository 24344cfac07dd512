package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio93129 audio;
    
    CancelTaskListener2(final Audio93129 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * cancel(true) may interrupt the running task. With no task set, nothing is cleaned up and
     * dialog 3 stays.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio93129.access$5300(this.audio);
            Audio93129.access$5000(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
