/*
 * Closes progress dialog 3 and clears the pending item and task before filling the track info
 * fields, so no lookup is left pending once dialog 2 is up.
 */
package com.teldelor.ihab.tawfiq01;

/**
 * Shows dialog 2 with only the item's title and description; all other fields are empty.
 */
final class Audio93114LoadRunnable implements Runnable {

   final Audio93114 audio;
   final AudioItem item;

   Audio93114LoadRunnable(Audio93114 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.audio.removeDialog(3);
      Audio93114.clearPendingItem(this.audio);
      Audio93114.clearPendingTask(this.audio);
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      // The saved scroll offset is reset here, so an earlier item's offset is not reapplied to
      // this one.
      Audio93114.resetTrackInfoScrollY(this.audio);
      // Set before showDialog; the OK and cancel listeners clear it again.
      this.audio.showingTrackInfo = true;
      this.audio.showDialog(2);
   }
}
