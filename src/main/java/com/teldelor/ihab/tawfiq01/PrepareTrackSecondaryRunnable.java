package com.teldelor.ihab.tawfiq01;

final class PrepareTrackSecondaryRunnable
        implements Runnable
{
    final Audio93125 activity;
    final AudioItem item;

    final StreamMetadata metadata;

    PrepareTrackSecondaryRunnable(Audio93125 activity, AudioItem item, StreamMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Swaps dialog 3 for dialog 2 once the fields are filled, with the dialog scrolled to the top.
     */
    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
