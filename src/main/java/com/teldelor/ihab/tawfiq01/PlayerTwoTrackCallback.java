package com.teldelor.ihab.tawfiq01;

final class PlayerTwoTrackCallback implements TrackCallback {
    final AudioItem item;
    final Audio93120 audio;
    
    PlayerTwoTrackCallback(Audio93120 audio, AudioItem audioitem) {
        super();
        this.audio = audio;
        item = audioitem;
    }
    
    @Override
    public final void onError(String s, int i) {
        String s1 = "onError: " + i + " for: " + s;
        // Only codes -1 and -3 record the failing source in lastHtml. Every other code is
        // ignored.
        switch (i) {
            default:
            return;
            case -1: 
            case -3: 
            audio.lastHtml = s;
            break;
        }
    }
    
    @Override
    public final void onResult(StreamMetadata trackmetadata) {
        audio.postTrackInfo(item, trackmetadata);
    }
}
