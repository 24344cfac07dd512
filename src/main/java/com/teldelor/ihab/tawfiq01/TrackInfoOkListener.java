/*
 * Dialog button listener that clears showingInfo on its Audio93134 screen; together with
 * TrackInfoCancelListener, the flag is cleared whether the dialog ends by a button or by
 * cancelling.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio93134 audio;
    
    TrackInfoOkListener(final Audio93134 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * Any button clears showingInfo, whatever the value of which.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.audio.showingInfo = false;
    }
}
