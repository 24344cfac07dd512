/*
 * Clears Audio93130.infoDialogShown when a dialog is cancelled, so the flag no longer reports the
 * info dialog as shown.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelResetListenerAlt implements DialogInterface.OnCancelListener {
    final Audio93130 audio;
    
    CancelResetListenerAlt(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.infoDialogShown = false;
    }
}
