/*
 * Ends a failed track info request on the Audio93122 screen by closing dialog 3 and showing a long
 * toast saying the info could not be fetched.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class TrackInfoFailureToast implements Runnable {
    final Audio93122 audio;

    TrackInfoFailureToast(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
