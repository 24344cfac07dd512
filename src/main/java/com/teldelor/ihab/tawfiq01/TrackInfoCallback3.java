/*
 * Handles a finished track info lookup for an item on the Audio93122 screen. It closes dialog 3,
 * fills the trackInfo fields from the result and the item, and shows dialog 2.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback3 implements TrackInfoListener {
    final Audio93122 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio93122 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings instead of failing.
        if(info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        // The shoutcast text is always blank on this path, and the scroll position restarts at 0.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The finished task is cleared before dialog 2 is shown.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(2);
    }
}
