/*
 * Copies the service's position into the seek bar and the current-time label. It reposts
 * seekUpdater every 1000 ms while the service reports playing, so the updates stop once playback
 * does.
 */
package com.teldelor.ihab.tawfiq01;

final class Audio93114ProgressRunnable implements Runnable {

   final Audio93114 audio;

   Audio93114ProgressRunnable(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void run() {
      // Without a service, nothing updates and nothing is reposted.
      if(this.audio.audioService != null) {
         if(this.audio.seekBar != null) {
            int pos = this.audio.audioService.getPosition();
            // A position of -1 is still written to the bar as is, while the label shows 0:00.
            if(pos != -1) {
               this.audio.seekBar.setProgress(pos);
               this.audio.setTimeCurrent(Audio93114.formatPosition(pos));
            } else {
               this.audio.seekBar.setProgress(pos);
               this.audio.setTimeCurrent("0:00");
            }

            if(this.audio.audioService.isPlaying()) {
               this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
            }
         } else {
            // Without a seek bar nothing is reposted.
            Audio93114.traceStateEnabled();
         }
      }

   }
}
