/*
 * Receives the track details for one item, closes dialog 3 and fills the Audio93121 track-info
 * fields before opening dialog 2.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback2 implements TrackInfoListener {
    final AudioItem item;
    final Audio93121 audio;

    TrackInfoCallback2(Audio93121 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null info leaves artist, album and year as empty strings, so the dialog still opens
        // with the item's title and description.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The Shoutcast field is always cleared here. Only the title and description come from the item.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // metadataTask is cleared and every field is set before showDialog(2), so the dialog is
        // requested only after all its values are in place.
        this.audio.metadataTask = null;
        this.audio.showDialog(2);
    }
}
