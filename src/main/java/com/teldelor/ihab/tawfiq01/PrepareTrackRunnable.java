package com.teldelor.ihab.tawfiq01;

final class PrepareTrackRunnable
        implements Runnable
{
    final Audio93124 activity;
    final AudioItem item;

    final TrackMetadata listener;

    PrepareTrackRunnable(Audio93124 activity, AudioItem item, TrackMetadata listener)
    {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Replaces dialog 3 with dialog 2 after the views are filled, then requests fuller track info
     * for the item's key.
     */
    public final void run()
    {
        this.activity.removeDialog(3);
        Audio93124.showTrackInfo(this.activity, this.item, this.listener);
        Audio93124.refreshTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);

        Audio93124.requestTrackInfo(this.activity, this.item.getKey());
    }
}
