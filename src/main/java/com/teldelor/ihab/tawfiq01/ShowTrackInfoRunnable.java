package com.teldelor.ihab.tawfiq01;

final class ShowTrackInfoRunnable
        implements Runnable
{
    final Audio93124 activity;

    final AudioItem item;

    ShowTrackInfoRunnable(Audio93124 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only title and path. Unlike TrackInfoCallback4, updateTrackLabel runs
     * before the fields are set.
     */
    public final void run()
    {
        this.activity.removeDialog(3);
        Audio93124.clearTrackFields(this.activity);
        Audio93124.updateTrackLabel(this.activity);

        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio93124.refreshTrackViews(this.activity);

        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
