/*
 * Callback for a stream metadata request about one item of Audio93122, reporting results and
 * errors back to that activity.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackResultListenerAlt implements TrackCallback {
    final AudioItem item;
    final Audio93122 audio;

    TrackResultListenerAlt(Audio93122 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        // The item stored at construction is passed along with the metadata, so postTrackInfo
        // knows which entry the result belongs to.
        this.audio.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Only error types -3 and -1 record the html in lastBad7Html. Any other type is ignored.
        switch (errorType) {
            case -3:
            case -1:
                this.audio.lastBad7Html = html;
                return;
            default:
                return;
        }
    }
}
