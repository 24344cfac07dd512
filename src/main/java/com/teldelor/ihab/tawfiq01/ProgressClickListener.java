/*
 * When a button of the dialog it listens to is clicked, marks Audio93133's track info dialog as no
 * longer showing.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ProgressClickListener
        implements DialogInterface.OnClickListener
{
    final Audio93133 activity;

    ProgressClickListener(Audio93133 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.showingTrackInfo = false;
    }
}
