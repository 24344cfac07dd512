package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class TaskCancelListener
        implements DialogInterface.OnCancelListener
{
    final Audio93133 activity;

    TaskCancelListener(Audio93133 activity)
    {
        this.activity = activity;
    }

    /**
     * Cancels infoLoader with interruption allowed and clears the loader and the pending item.
     * Without a running loader, nothing happens.
     */
    public final void onCancel(DialogInterface dialog)
    {
        if (this.activity.infoLoader != null) {
            this.activity.infoLoader.cancel(true);
            this.activity.infoLoader = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(Audio93133.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
