/*
 * On cancel of the dialog it listens to, stops the pending lookup task, resets loading and track
 * info state, then removes dialog 3.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93113DialogCancelListener implements DialogInterface.OnCancelListener {

   final Audio93113 audio;

   Audio93113DialogCancelListener(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // With no pending task, cancelling does nothing, and dialog 3 is not removed here.
      if(this.audio.pendingTask != null) {
         this.audio.pendingTask.cancel(true);
         this.audio.resetTrackLoading();
         this.audio.clearTrackInfo();
         this.audio.removeDialog(3);
      }

   }
}
