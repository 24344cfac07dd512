/*
 * Applies user moves of the seek bar to Audio93118: the service seeks only while its own playlist
 * is playing, but the time label follows the thumb either way; programmatic changes and touch
 * start or stop are ignored.
 */
package com.teldelor.ihab.tawfiq01;

import android.widget.SeekBar;

final class SeekPositionListener implements SeekBar.OnSeekBarChangeListener {
   final Audio93118 audio;

   SeekPositionListener(Audio93118 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isPlayingOurPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         this.audio.setCurrentTime(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
