package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio93127 activity;

    CancelTaskListener(Audio93127 audio) {
        this.activity = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader task, cancelling does nothing, and dialog 3 is not removed here.
        // cancel(true) may interrupt the running task.
        if (this.activity.trackInfoLoaderTask != null) {
            this.activity.trackInfoLoaderTask.cancel(true);
            Audio93127.updateTrackInfoTitle(this.activity);
            Audio93127.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
