/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched, with the
 * screen as the toast's context.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {

    private final Audio93115 audio;

    UnableToGetInfoRunnable(Audio93115 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
