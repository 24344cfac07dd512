/*
 * Runs after a track is loaded: removes dialog 3, passes the item and metadata to access$3200,
 * calls access$4600, then sets trackDialogShown before showing dialog 2 and finally passes the
 * item's title to access$4100.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackLoadedTask implements Runnable {
   final Audio93113 audio;
   final AudioItem item;
   final StreamMetadata metadata;

   TrackLoadedTask(Audio93113 audio, AudioItem item, StreamMetadata metadata) {
      this.audio = audio;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Audio93113.access$3200(this.audio, this.item, this.metadata);
      Audio93113.access$4600(this.audio);
      this.audio.trackDialogShown = true;
      this.audio.showDialog(2);
      Audio93113.access$4100(this.audio, this.item.getTitle());
   }
}
