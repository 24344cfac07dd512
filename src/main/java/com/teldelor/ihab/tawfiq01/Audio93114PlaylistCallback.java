/*
 * Handles the tags looked up for one item. It closes dialog 3 and clears the pending item first,
 * and clears the pending task only after the fields are filled, just before dialog 2 opens.
 */
package com.teldelor.ihab.tawfiq01;

/**
 * Fills the track info fields for one item from its tags, then shows dialog 2.
 */
final class Audio93114PlaylistCallback implements TrackInfoListener {

   final Audio93114 audio;
   final AudioItem item;

   Audio93114PlaylistCallback(Audio93114 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onTrackInfo(TrackInfo info) {
      this.audio.removeDialog(3);
      Audio93114.clearPendingItem(this.audio);
      this.audio.trackInfoTitle = this.item.getTitle();
      // A null result still opens the dialog, with artist, album and year as empty strings.
      if(info != null) {
         this.audio.trackInfoArtist = info.getArtist();
         this.audio.trackInfoAlbum = info.getAlbum();
         this.audio.trackInfoYear = info.getYear();
      } else {
         this.audio.trackInfoArtist = "";
         this.audio.trackInfoAlbum = "";
         this.audio.trackInfoYear = "";
      }

      // Shoutcast text is always empty here. The description comes from the item, not from the
      // looked-up tags.
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      Audio93114.resetTrackInfoScrollY(this.audio);
      this.audio.showingTrackInfo = true;
      Audio93114.clearPendingTask(this.audio);
      this.audio.showDialog(2);
   }
}
