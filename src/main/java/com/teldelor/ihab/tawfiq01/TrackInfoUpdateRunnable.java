/*
 * Shows track info for an item of Audio93116 without fetched metadata. It closes the
 * METADATA_DIALOG, drops the pending item and the loader, fills the fields and opens
 * TRACK_INFO_DIALOG.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoUpdateRunnable implements Runnable {
    final Audio93116 activity;
    final AudioItem item;

    TrackInfoUpdateRunnable(Audio93116 audio, AudioItem item) {
        this.activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description. Every other info field is blanked.
        this.activity.removeDialog(Audio93116.METADATA_DIALOG);
        this.activity.gettingTrackItem = null;
        // With the loader nulled, a later cancel through MetadataCancelListener does nothing.
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // An offset of 0 makes TrackInfoScrollRunnable return the view to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio93116.TRACK_INFO_DIALOG);
    }
}
