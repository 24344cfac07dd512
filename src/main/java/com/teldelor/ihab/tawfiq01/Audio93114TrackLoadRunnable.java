package com.teldelor.ihab.tawfiq01;

/**
 * Shows resolved metadata for one item, then makes sure that item is cached.
 */
final class Audio93114TrackLoadRunnable implements Runnable {

   final Audio93114 audio;
   final AudioItem item;
   final TrackMetadata metadata;

   Audio93114TrackLoadRunnable(Audio93114 audio, AudioItem item, TrackMetadata metadata) {
      this.audio = audio;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      // Fields are applied and views refreshed before dialog 2 opens, so it shows the new values.
      this.audio.removeDialog(3);
      this.audio.applyTrackMetadata(this.item, this.metadata);
      this.audio.refreshTrackInfoViews();
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
      this.audio.ensureCached(this.item.getKey());
   }
}
