package com.teldelor.ihab.tawfiq01;

/** Result of MetadataTask, delivered on the UI thread. */
public interface TrackCallback {
    void onResult(StreamMetadata metadata);

    /** code -1: no stats page there (HTTP error), -3: page not understood, -2: I/O failure. */
    void onError(String url, int code);
}
