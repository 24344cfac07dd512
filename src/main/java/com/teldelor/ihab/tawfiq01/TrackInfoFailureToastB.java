/*
 * Ends a failed track info request on the Audio93118 screen by closing dialog 3 and showing a long
 * toast.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class TrackInfoFailureToastB implements Runnable {
    final Audio93118 audio;

    TrackInfoFailureToastB(Audio93118 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
