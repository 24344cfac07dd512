/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerTwoNegativeClickListener implements DialogInterface.OnCancelListener {
    final Audio93120 audio;
    
    PlayerTwoNegativeClickListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        audio.showingTrackInfo = false;
    }
}
