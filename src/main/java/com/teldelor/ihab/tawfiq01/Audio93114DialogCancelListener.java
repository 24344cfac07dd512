/*
 * When its dialog is cancelled, it cancels the pending lookup task, clears the pending task and
 * item, then removes dialog 3.
 */
package com.teldelor.ihab.tawfiq01;

import android.content.DialogInterface;

final class Audio93114DialogCancelListener implements DialogInterface.OnCancelListener {

   final Audio93114 audio;

   Audio93114DialogCancelListener(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // If no task is pending, the cancel has no effect here, and dialog 3 stays.
      if(this.audio.pendingTask != null) {
         this.audio.pendingTask.cancel(true);
         Audio93114.clearPendingTask(this.audio);
         Audio93114.clearPendingItem(this.audio);
         this.audio.removeDialog(3);
      }

   }
}
