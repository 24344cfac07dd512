/*
 * Clears the activity's showingTrackInfo flag when a dialog button is clicked, whichever button
 * index arrives.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class PlayerTwoDismissListener implements DialogInterface.OnClickListener {
    final Audio93120 audio;
    
    PlayerTwoDismissListener(Audio93120 audio) {
        super();
        this.audio = audio;
    }

	@Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        audio.showingTrackInfo = false;
    }
}
