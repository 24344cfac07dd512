package com.teldelor.ihab.tawfiq01;

/**
 * Kind of an AudioItem, named in the track-type arrays by its token.
 */
public enum MediaType {
    ASSET("asset"), URL("url"), STREAM("stream"), FEED("feed");

    final String token;

    MediaType(String token) {
        this.token = token;
    }

    /** Unknown tokens count as a downloadable URL. */
    static MediaType fromToken(String token) {
        for (MediaType type : values()) {
            if (type.token.equals(token)) return type;
        }
        return URL;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
