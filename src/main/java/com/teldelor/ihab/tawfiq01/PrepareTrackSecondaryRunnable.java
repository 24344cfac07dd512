package com.teldelor.ihab.tawfiq01;

final class PrepareTrackSecondaryRunnable
        implements Runnable
{
    final Audio93125 activity;
    final AudioItem item;

    final StreamMetadata listener;

    PrepareTrackSecondaryRunnable(Audio93125 activity, AudioItem item, StreamMetadata listener)
    {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Swaps dialog 3 for dialog 2 once the fields are filled, with the dialog scrolled to the top.
     */
    public final void run()
    {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.listener);
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
