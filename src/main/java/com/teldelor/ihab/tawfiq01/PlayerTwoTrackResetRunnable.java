/*
 * Shows the info dialog for an item with only its title and description, blanking artist, album,
 * year and shoutcast after clearing the pending fetch state.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTwoTrackResetRunnable implements Runnable {
    final AudioItem item;
    final Audio93120 audio;
    
    PlayerTwoTrackResetRunnable(Audio93120 audio, AudioItem audioitem) {
        super();
        this.audio = audio;
        item = audioitem;
    }
    
    @Override
    public final void run() {
        audio.removeDialog(3);
        // Clearing both the fetching item and the task ends the pending lookup, so a later cancel
        // finds nothing to stop.
        audio.fetchingInfoItem = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
