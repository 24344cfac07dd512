/*
 * Clears showingTrackInfo on a dialog button click. whichButton is ignored, so every button has
 * the same effect.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
    final Audio93121 audio;

    OkClickListener(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.audio.showingTrackInfo = false;
    }
}
