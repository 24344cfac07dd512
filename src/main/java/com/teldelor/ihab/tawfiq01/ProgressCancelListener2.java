/*
 * When the dialog it listens to is cancelled, marks Audio93133's track info dialog as no longer
 * showing.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ProgressCancelListener2
        implements DialogInterface.OnCancelListener
{
    final Audio93133 activity;

    ProgressCancelListener2(Audio93133 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        this.activity.showingTrackInfo = false;
    }
}
