/*
 * Receives the outcome of loading one AudioItem: a result goes with the item to access$3700 on
 * Audio93130, and an error code of -3 or -1 stores the response in failedUrl.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackLoadHandlerAlt implements TrackCallback {
    final AudioItem item;
    final Audio93130 audio;
    
    TrackLoadHandlerAlt(Audio93130 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onResult(StreamMetadata result) {
        Audio93130.access$3700(this.audio, this.item, result);
    }
    
    @Override
    public final void onError(String response, int responseCode) {
        switch(responseCode) {
            case -3: {
                this.audio.failedUrl = response;
                break;
            }
            case -1: {
                this.audio.failedUrl = response;
                break;
            }
            // Any other error code leaves failedUrl at its previous value.
            default: {
                break;
            }
        }
    }
}
