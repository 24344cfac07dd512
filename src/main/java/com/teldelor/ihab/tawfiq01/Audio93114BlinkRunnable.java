package com.teldelor.ihab.tawfiq01;

/**
 * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4) and inverts
 * blinkVisible.
 */
final class Audio93114BlinkRunnable implements Runnable {

   final Audio93114 audio;

   Audio93114BlinkRunnable(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      // With no view nothing toggles and blinkVisible keeps its value.
      if(this.audio.timeCurrentView != null) {
         if(this.audio.blinkVisible) {
            this.audio.timeCurrentView.setVisibility(0);
         } else {
            this.audio.timeCurrentView.setVisibility(4);
         }

         this.audio.blinkVisible = !this.audio.blinkVisible;
      }

   }
}
