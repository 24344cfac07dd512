/*
 * When the dialog it listens to is cancelled, for example with the back key, it clears the
 * activity's showingTrackInfo flag.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93113CancelListener implements DialogInterface.OnCancelListener {

   final Audio93113 audio;

   Audio93113CancelListener(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
