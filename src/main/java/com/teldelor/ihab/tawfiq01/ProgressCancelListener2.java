package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ProgressCancelListener2
        implements DialogInterface.OnCancelListener
{
    final Audio93124 activity;

    ProgressCancelListener2(Audio93124 activity)
    {
        this.activity = activity;
    }

    /**
     * Cancelling the dialog, for example with Back, clears showingTrackInfo.
     */
    public final void onCancel(DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}
