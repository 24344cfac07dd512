/*
 * Relays a track lookup for one item back to the activity: a result goes with that item to
 * postTrackInfo, and some errors leave the failing url in lastHtml.
 */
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
    public final void onError(String url, int code) {
        // Only codes -1 and -3 record the failing source in lastHtml. Every other code is
        // ignored.
        switch (code) {
            default:
            return;
            case -1: 
            case -3: 
            audio.lastHtml = url;
            break;
        }
    }
    
    @Override
    public final void onResult(StreamMetadata trackmetadata) {
        // Passing the item captured at construction keeps the result tied to the track that was
        // asked about.
        audio.postTrackInfo(item, trackmetadata);
    }
}
