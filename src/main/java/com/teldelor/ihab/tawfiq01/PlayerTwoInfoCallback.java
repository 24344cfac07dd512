/*
 * Receives fetched track info and shows it. Dialog 3 is removed, fetch state is cleared and the
 * activity's track info fields are filled from the item and the info. Scroll then resets to 0 and
 * dialog 2 opens.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTwoInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Audio93120 audio;
    
    PlayerTwoInfoCallback(Audio93120 audio, AudioItem audioitem) {
        super();
        this.audio = audio;
        item = audioitem;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        audio.removeDialog(3);
        audio.fetchingInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null info leaves artist, album and year empty; title and description still come from the
        // item.
        if (trackinfo != null) {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // The task is cleared before dialog 2 is shown, so a cancel listener finds no task left to
        // stop.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
