/*
 * Positive-button handler; pressing it clears showingTrackInfo, the same effect a cancel has.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93113OkListener implements DialogInterface.OnClickListener {

   final Audio93113 audio;

   Audio93113OkListener(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.audio.showingTrackInfo = false;
   }
}
