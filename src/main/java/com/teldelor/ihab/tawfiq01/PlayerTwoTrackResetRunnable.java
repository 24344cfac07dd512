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
        Audio93120.clearInfoTask(audio);
        Audio93120.stopInfoLoading(audio);
        String s = item.getTitle();
        audio.infoTitle = s;
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoComment = "";
        String s1 = item.getLocation();
        audio.infoLocation = s1;
        Audio93120.clearTrackInfo(audio);
        audio.infoDialogShowing = true;
        audio.showDialog(2);
    }
}
