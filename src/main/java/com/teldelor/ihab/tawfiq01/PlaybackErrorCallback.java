/*
 * Receives the outcome of a stream metadata request for one item on the Audio93118 screen. On
 * success it shows that item's track info with the metadata; for some error codes it keeps the
 * returned source.
 */
package com.teldelor.ihab.tawfiq01;

final class PlaybackErrorCallback implements TrackCallback {
    final Audio93118 audio;
    final AudioItem item;

    PlaybackErrorCallback(Audio93118 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        // Uses the item this callback was built with, together with the metadata received.
        this.audio.showTrackInfo(this.item, metadata);
    }

    /**
     * For codes -3 and -1 the source is kept in lastErrorHtml. All other codes are ignored.
     */
    @Override
    public final void onError(String source, int code) {
        switch(code) {
            case -3:
            case -1:
                this.audio.lastErrorHtml = source;
                break;
            default:
                break;
        }
    }
}
