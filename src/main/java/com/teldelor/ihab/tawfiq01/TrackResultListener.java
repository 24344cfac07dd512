/*
 * Callback for a stream metadata request about one item of Audio93121. A result goes to
 * postTrackInfo together with the item.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackResultListener implements TrackCallback {
    final AudioItem item;
    final Audio93121 audio;

    TrackResultListener(Audio93121 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onResult(StreamMetadata metadata) {
        this.audio.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String html, int errorType) {
        // Error types -3 and -1 store the html in lastBadHtml, and every other type is dropped. No
        // error path shows a message or closes a dialog.
        switch (errorType) {
            case -3:
            case -1:
                this.audio.lastBadHtml = html;
                return;
            default:
                return;
        }
    }
}
