package com.teldelor.ihab.tawfiq01;

final class PrepareTrackRunnable
        implements Runnable
{
    final Audio93133 activity;
    final AudioItem item;

    final StreamMetadata metadata;

    PrepareTrackRunnable(Audio93133 activity, AudioItem item, StreamMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 after the fields are filled, with the dialog scrolled to the
     * top.
     */
    public final void run()
    {
        this.activity.removeDialog(Audio93133.DIALOG_GETTING_TRACK_INFO);
        this.activity.applyTrackInfo(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio93133.DIALOG_TRACK_INFO);
    }
}
