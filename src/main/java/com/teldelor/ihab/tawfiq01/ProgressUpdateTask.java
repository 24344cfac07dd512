/*
 * Refreshes the Audio93113 seek bar and elapsed time from the service's position and, while
 * playing, posts audio.progressUpdater again after 1000 ms, so updates repeat once a second until
 * playback stops. Without a service it does nothing; without a seek bar it only calls access$4000.
 */
package com.teldelor.ihab.tawfiq01;

final class ProgressUpdateTask implements Runnable {
   final Audio93113 audio;

   ProgressUpdateTask(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int cp = this.audio.audioService.getPosition();
            // A position of -1 is still set on the seek bar, but the time shows "0:00" instead of
            // a formatted value.
            if(cp != -1) {
               this.audio.seekBar.setProgress(cp);
               this.audio.setElapsedTime(Audio93113.access$3000(cp));
            } else {
               this.audio.seekBar.setProgress(cp);
               this.audio.setElapsedTime("0:00");
            }

            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
         } else {
            Audio93113.access$4000();
         }
      }

   }
}
