/*
 * Clears showingTrackInfo when the dialog is cancelled, which matches what OkClickListener does on
 * a button click.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
    final Audio93121 audio;

    CancelResetListener(Audio93121 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
