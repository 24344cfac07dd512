package com.teldelor.ihab.tawfiq01;

/**
 * Shows resolved metadata for one item in the track info dialog.
 */
final class Audio93114TrackLoadRunnable implements Runnable {

   final Audio93114 audio;
   final AudioItem item;
   final StreamMetadata metadata;

   Audio93114TrackLoadRunnable(Audio93114 audio, AudioItem item, StreamMetadata metadata) {
      this.audio = audio;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      // Fields are applied and the scroll offset reset before dialog 2 opens, so it shows the new values.
      this.audio.removeDialog(3);
      Audio93114.applyTrackInfo(this.audio, this.item, this.metadata);
      Audio93114.resetTrackInfoScrollY(this.audio);
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
