package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class TaskCancelListener
        implements DialogInterface.OnCancelListener
{
    final Audio93124 activity;

    TaskCancelListener(Audio93124 activity)
    {
        this.activity = activity;
    }

    /**
     * Cancels pendingTask with interruption allowed and resets the label and fields. Without a
     * pending task, nothing happens.
     */
    public final void onCancel(DialogInterface dialog)
    {
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            Audio93124.updateTrackLabel(this.activity);
            Audio93124.clearTrackFields(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
