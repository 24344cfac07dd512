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
    public final void onInfoLoaded(TrackInfo trackinfo) {
        audio.removeDialog(3);
        Audio93120.clearInfoTask(audio);
        String s = item.getTitle();
        audio.infoTitle = s;
        if (trackinfo != null) {
            String s1 = trackinfo.getArtist();
            audio.infoArtist = s1;
            String s2 = trackinfo.getAlbum();
            audio.infoAlbum = s2;
            String s3 = trackinfo.getYear();
            audio.infoYear = s3;
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        audio.infoComment = "";
        String s4 = item.getLocation();
        audio.infoLocation = s4;
        Audio93120.clearTrackInfo(audio);
        audio.infoDialogShowing = true;
        Audio93120.stopInfoLoading(audio);
        audio.showDialog(2);
    }
}
