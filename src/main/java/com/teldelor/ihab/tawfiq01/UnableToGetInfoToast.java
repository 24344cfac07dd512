/*
 * Closes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying the track info
 * could not be fetched.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Audio93121 audio;

    UnableToGetInfoToast(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
