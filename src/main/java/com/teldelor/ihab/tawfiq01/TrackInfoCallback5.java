/*
 * Receives loaded track info for an item of Audio93116. It closes the METADATA_DIALOG, fills the
 * activity's track-info fields from the info and the item, and opens TRACK_INFO_DIALOG.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback5 implements TrackInfoListener {
    final Audio93116 activity;
    final AudioItem item;

    TrackInfoCallback5(Audio93116 audio, AudioItem item) {
        this.activity = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(Audio93116.METADATA_DIALOG);
        this.activity.gettingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year with empty strings instead of leaving
        // earlier values in place.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path, while the description comes from the item.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so the dialog opens at the top. The loader is then cleared,
        // so MetadataCancelListener finds nothing to cancel.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(Audio93116.TRACK_INFO_DIALOG);
    }
}
