/*
 * Takes the result of a track info lookup for one item and shows it in dialog 2, after removing
 * dialog 3. A non-null TrackInfo supplies artist, album and year; null leaves them empty. Either
 * way the title and description come from the item, the shoutcast field is blanked, the scroll
 * resets, and the pending item and task are cleared before the dialog shows.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback implements TrackInfoListener {

    private final Audio93115 audio;
    private final AudioItem item;

    TrackInfoCallback(Audio93115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo returned) {
        audio.removeDialog(3);

        if (returned != null) {
            audio.pendingTrackItem = null;
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = returned.getArtist();
            audio.trackInfoAlbum = returned.getAlbum();
            audio.trackInfoYear = returned.getYear();
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            audio.trackInfoScrollY = 0;
            audio.showingTrackInfo = true;
            audio.pendingTrackTask = null;
            audio.showDialog(2);
        } else {
            audio.pendingTrackItem = null;
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.getDescription();
            audio.trackInfoScrollY = 0;

            audio.showingTrackInfo = true;
            audio.pendingTrackTask = null;
            audio.showDialog(2);
        }
    }
}
