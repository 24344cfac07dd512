/*
 * Only user drags act. The label always follows the thumb, but the service seeks only when
 * isServicePlayingPlaylist is true.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class Audio93114SeekBarListener implements SeekBar.OnSeekBarChangeListener {

   final Audio93114 audio;

   Audio93114SeekBarListener(Audio93114 audio) {
      this.audio = audio;
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {}

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Calls to setProgress from code arrive with fromUser false and are ignored.
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isServicePlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         // The label updates even when no seek was sent.
         this.audio.setTimeCurrent(Audio93114.formatPosition(progress));
      }

   }
}
