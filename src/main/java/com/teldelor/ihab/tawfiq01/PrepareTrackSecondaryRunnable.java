package com.teldelor.ihab.tawfiq01;

final class PrepareTrackSecondaryRunnable
        implements Runnable
{
    final Audio93125 activity;
    final AudioItem item;

    final TrackMetadata listener;

    PrepareTrackSecondaryRunnable(Audio93125 activity, AudioItem item, TrackMetadata listener)
    {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Swaps dialog 3 for dialog 2 once the views are filled, then requests fuller info for the
     * item's key.
     */
    public final void run()
    {
        this.activity.removeDialog(3);
        Audio93125.showTrackInfo(this.activity, this.item, this.listener);
        Audio93125.refreshTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);

        Audio93125.requestTrackInfo(this.activity, this.item.getKey());
    }
}
