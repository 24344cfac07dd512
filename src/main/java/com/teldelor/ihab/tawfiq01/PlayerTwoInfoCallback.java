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
        String s = item.getTitle();
        audio.trackInfoTitle = s;
        if (trackinfo != null) {
            String s1 = trackinfo.getArtist();
            audio.trackInfoArtist = s1;
            String s2 = trackinfo.getAlbum();
            audio.trackInfoAlbum = s2;
            String s3 = trackinfo.getYear();
            audio.trackInfoYear = s3;
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        String s4 = item.getDescription();
        audio.trackInfoDescription = s4;
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
