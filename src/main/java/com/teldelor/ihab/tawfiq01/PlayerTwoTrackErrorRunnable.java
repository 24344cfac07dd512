/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, with the
 * activity as context.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class PlayerTwoTrackErrorRunnable implements Runnable {
    final Audio93120 audio;
    
    PlayerTwoTrackErrorRunnable(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
