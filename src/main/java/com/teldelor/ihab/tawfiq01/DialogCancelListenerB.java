/*
 * Cancelling the dialog this listener is attached to clears showingTrackInfo on the Audio93118
 * screen, marking track info as no longer shown.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class DialogCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio93118 audio;

    DialogCancelListenerB(Audio93118 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
