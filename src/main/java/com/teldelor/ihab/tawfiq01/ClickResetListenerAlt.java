/*
 * Clears Audio93130.infoDialogShown when any dialog button is clicked, whichever button it was;
 * CancelResetListenerAlt handles the cancel path.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ClickResetListenerAlt implements DialogInterface.OnClickListener {
    final Audio93130 audio;
    
    ClickResetListenerAlt(Audio93130 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.infoDialogShown = false;
    }
}
