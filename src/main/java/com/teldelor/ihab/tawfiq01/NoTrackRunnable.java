/*
 * Closes the METADATA_DIALOG of Audio93116 and shows a long toast saying track info could not be
 * got. Toast.makeText needs a Looper thread, so this must run on the main thread.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {
    final Audio93116 activity;

    NoTrackRunnable(Audio93116 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio93116.METADATA_DIALOG);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
