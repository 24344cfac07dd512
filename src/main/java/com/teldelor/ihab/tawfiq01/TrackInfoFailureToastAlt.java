/*
 * Removes dialog 3 and shows a long toast with unable_to_get_track_info; no other field of
 * Audio93130 is changed.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class TrackInfoFailureToastAlt implements Runnable {
    final Audio93130 audio;
    
    TrackInfoFailureToastAlt(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
    }
}
