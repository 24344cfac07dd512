package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class CancelResetListener2 implements DialogInterface.OnCancelListener {
    final Audio93129 audio;
    
    CancelResetListener2(final Audio93129 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * Cancelling the dialog, for example with back, clears infoDialogShown.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.infoDialogShown = false;
    }
}
