/*
 * Passes resolved metadata to showTrackInfo. On error, it keeps the returned HTML in lastBadHtml,
 * but only for error types -3 and -1.
 */
package com.teldelor.ihab.tawfiq01;

final class Audio93113TrackCallback implements TrackCallback {

   final Audio93113 audio;
   final AudioItem item;

   Audio93113TrackCallback(Audio93113 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackResolved(TrackMetadata metadata) {
      this.audio.showTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String html, int type) {
      // -3 falls through to -1's store, and every other type is ignored.
      switch(type) {
      case -3:
      case -1:
         this.audio.lastBadHtml = html;
      }

   }
}
