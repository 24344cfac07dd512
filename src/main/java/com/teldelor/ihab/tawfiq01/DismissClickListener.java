/*
 * Clears showingTrackInfo on a click of any button of its dialog. The button index is ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    private final Audio93115 audio;

    DismissClickListener(Audio93115 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
