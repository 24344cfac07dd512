/*
 * Cancelling the dialog it is attached to, for example with back, sets showingTrackInfo to false.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93114CancelListener implements DialogInterface.OnCancelListener {

   final Audio93114 audio;

   Audio93114CancelListener(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.audio.showingTrackInfo = false;
   }
}
