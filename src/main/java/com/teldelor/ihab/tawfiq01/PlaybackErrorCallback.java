package com.teldelor.ihab.tawfiq01;

final class PlaybackErrorCallback implements TrackCallback {
    final Audio93123 audio;
    final AudioItem item;

    PlaybackErrorCallback(Audio93123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        Audio93123.access$3700(this.audio, this.item, metadata);
    }

    /**
     * For codes -3 and -1 the source is kept in lastBadHtml. All other codes are ignored.
     */
    @Override
    public final void onError(String source, int code) {
        String message = "onError: " + code + " for: " + source;
        switch(code) {
            case -3:
            case -1:
                this.audio.lastBadHtml = source;
                break;
            default:
                break;
        }
    }
}
