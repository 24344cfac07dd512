/*
 * Bridges a track lookup for one item of Audio93116. A result is passed with the item to
 * postTrackInfo. An error message is kept in lastBadHtml only for codes -3 and -1, and any other
 * code is dropped.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackPlaybackCallback implements TrackCallback {
    final Audio93116 activity;
    final AudioItem item;

    TrackPlaybackCallback(Audio93116 audio, AudioItem item) {
        this.activity = audio;
        this.item = item;
    }

    @Override
    public final void onResult(StreamMetadata result) {
        this.activity.postTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                this.activity.lastBadHtml = message;
                break;
        }
    }
}
