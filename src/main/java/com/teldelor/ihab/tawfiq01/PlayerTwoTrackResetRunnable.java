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
        audio.fetchingInfoItem = null;
        audio.infoTask = null;
        String s = item.getTitle();
        audio.trackInfoTitle = s;
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        String s1 = item.getDescription();
        audio.trackInfoDescription = s1;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
