/*
 * Each run applies blinkVisible to the Audio93113 blinking view, visibility 0 when true and 4 when
 * false, then flips the flag so the next run shows the other state; it does not reschedule itself.
 */
package com.teldelor.ihab.tawfiq01;

final class BlinkTask implements Runnable {
   final Audio93113 audio;

   BlinkTask(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      // Without a view neither the visibility nor the flag changes.
      if(this.audio.blinkingView != null) {
         if(this.audio.blinkVisible) {
            this.audio.blinkingView.setVisibility(0);
         } else {
            this.audio.blinkingView.setVisibility(4);
         }

         Audio93113 audio = this.audio;
         boolean visible = !this.audio.blinkVisible;
         audio.blinkVisible = visible;
      }

   }
}
