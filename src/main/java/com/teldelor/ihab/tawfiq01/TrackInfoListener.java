package com.teldelor.ihab.tawfiq01;

public interface TrackInfoListener {
    /** Called with the tags read, or null when none could be read. */
    void onTrackInfo(TrackInfo info);
}
