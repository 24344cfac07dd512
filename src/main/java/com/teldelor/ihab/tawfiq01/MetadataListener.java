package com.teldelor.ihab.tawfiq01;

final class MetadataListener implements TrackCallback {
    final AudioItem item;
    final Audio93134 audio;
    
    MetadataListener(Audio93134 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }
    
    @Override public final void onResult(StreamMetadata metadata) {
        this.audio.showTrackInfo(this.item, metadata);
    }
    
    /**
     * Only codes -3 and -1 store the url in lastBadHtml; any other code leaves the previous value in
     * place.
     */
    @Override public final void onError(String url, int code) {
        switch(code) {
        case -3:
            this.audio.lastBadHtml = url;
            break;
        case -1:
            this.audio.lastBadHtml = url;
            break;
        default: {
                break;
        }
        }
    }
}
