package com.teldelor.ihab.tawfiq01;

final class TrackLoadHandler implements TrackCallback {
    final AudioItem item;
    final Audio93129 audio;
    
    TrackLoadHandler(Audio93129 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }
    
    @Override public final void onResult(StreamMetadata metadata) {
        Audio93129.access$3700(this.audio, this.item, metadata);
    }
    
    /**
     * Only codes -3 and -1 store the url in failedUrl; any other code leaves the previous value in
     * place.
     */
    @Override public final void onError(String url, int code) {
        String msg = "onError: " + code + " for: " + url;
        switch(code) {
        case -3:
            this.audio.failedUrl = url;
            break;
        case -1:
            this.audio.failedUrl = url;
            break;
        default: {
                break;
        }
        }
    }
}
