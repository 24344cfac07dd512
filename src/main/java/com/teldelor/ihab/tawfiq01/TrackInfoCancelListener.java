/*
 * Dialog cancel listener that clears showingInfo on the Audio93134 screen it was built with, so
 * cancelling the track info dialog marks it as closed.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio93134 audio;
    
    TrackInfoCancelListener(final Audio93134 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * Cancelling the dialog, for example with back, clears showingInfo.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingInfo = false;
    }
}
