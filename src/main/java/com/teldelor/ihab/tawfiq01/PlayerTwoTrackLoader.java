package com.teldelor.ihab.tawfiq01;

final class PlayerTwoTrackLoader implements Runnable {
    final AudioItem item;
    final TrackMetadata metadata;
    final Audio93120 audio;
    
    PlayerTwoTrackLoader(Audio93120 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        super();
        this.audio = audio;
        item = audioitem;
        metadata = trackmetadata;
    }
    
    /**
     * Dialog 3 is removed and the info fields are filled before dialog 2 is shown. The info
     * request for the item's key comes last.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio93120.applyTrackMetadata(audio, item, metadata);
        Audio93120.clearTrackInfo(audio);
        audio.infoDialogShowing = true;
        audio.showDialog(2);
        Audio93120.requestTrackInfo(audio, item.getKey());
    }
}
