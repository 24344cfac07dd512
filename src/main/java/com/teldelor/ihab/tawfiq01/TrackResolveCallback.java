/*
 * Handles a track lookup for one item. A result opens its track info through showTrackInfo, and
 * error codes -3 and -1 store the failing URL in lastBad7Html. Other codes are ignored.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackResolveCallback implements TrackCallback {

    private final Audio93115 audio;
    private final AudioItem item;

    TrackResolveCallback(Audio93115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onResult(StreamMetadata metadata) {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBad7Html = url;
                break;
        }
    }
}
