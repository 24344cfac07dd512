/*
 * Clears showingTrackInfo when its dialog is cancelled, for example with the back key, just as a
 * button click does.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnCancelListener {

    private final Audio93115 audio;

    DismissResetListener(Audio93115 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }
}
