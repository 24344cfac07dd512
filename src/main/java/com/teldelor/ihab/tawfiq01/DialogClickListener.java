/*
 * A click on any dialog button, whatever its which value, clears showingTrackInfo on the
 * Audio93122 screen, marking track info as closed.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio93122 audio;

    DialogClickListener(Audio93122 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
