package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekPositionListener implements SeekBar.OnSeekBarChangeListener {
   final Audio93113 audio;

   SeekPositionListener(Audio93113 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags act. Calls to setProgress from the progress updater pass fromUser false
      // and so never seek.
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.canSeek()) {
            this.audio.audioService.seekTo(progress);
         }

         // The elapsed label follows the drag even when the service cannot seek.
         this.audio.setElapsedTime(Audio93113.access$3000(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
