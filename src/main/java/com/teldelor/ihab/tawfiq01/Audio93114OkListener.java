/*
 * Handler for the dialog's positive button: marks track info as no longer showing, just as a
 * cancel does.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93114OkListener implements DialogInterface.OnClickListener {

   final Audio93114 audio;

   Audio93114OkListener(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
