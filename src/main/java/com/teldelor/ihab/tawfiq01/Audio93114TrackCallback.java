/*
 * Forwards resolved stream metadata to Audio93114.postTrackInfo. Errors of type -3 or -1 keep the
 * returned HTML in lastBadHtml.
 */
package com.teldelor.ihab.tawfiq01;

final class Audio93114TrackCallback implements TrackCallback {

   final Audio93114 audio;
   final AudioItem item;

   Audio93114TrackCallback(Audio93114 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onResult(StreamMetadata metadata) {
      Audio93114.postTrackInfo(this.audio, this.item, metadata);
   }

   @Override
   public final void onError(String html, int type) {
      // -3 falls through to -1, and other error types are dropped silently.
      switch(type) {
      case -3:
      case -1:
         this.audio.lastBadHtml = html;
      }

   }
}
