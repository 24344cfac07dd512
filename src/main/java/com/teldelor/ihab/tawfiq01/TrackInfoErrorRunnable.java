/*
 * Closes the getting-track-info progress dialog and shows a long toast saying that the track info
 * could not be fetched.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class TrackInfoErrorRunnable
        implements Runnable
{
    final Audio93133 activity;

    TrackInfoErrorRunnable(Audio93133 activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        this.activity.removeDialog(Audio93133.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
