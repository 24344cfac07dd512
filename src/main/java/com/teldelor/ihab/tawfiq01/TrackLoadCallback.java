package com.teldelor.ihab.tawfiq01;

// handles track load callback
final class TrackLoadCallback
        implements TrackCallback
{
    final Audio93133 activity;

    final AudioItem item;

    TrackLoadCallback(Audio93133 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onResult(StreamMetadata info)
    {
        this.activity.postTrackInfo(this.item, info);
    }

    /**
     * Only codes -1 and -3 are kept, with the message stored as lastBadHtml. All other codes are
     * ignored.
     */
    public final void onError(String message, int errorCode)
    {
        switch (errorCode) {
            case -3:
            case -1:
                // remember the file that failed
                this.activity.lastBadHtml = message;
                break;
        }
    }
}
