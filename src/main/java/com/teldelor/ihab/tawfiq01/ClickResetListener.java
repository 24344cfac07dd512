package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Audio93129 audio;
    
    ClickResetListener(final Audio93129 audio) {
        super();
        this.audio = audio;
    }
    
    /**
     * Any button clears infoDialogShown, whatever the value of which.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.audio.infoDialogShown = false;
    }
}
