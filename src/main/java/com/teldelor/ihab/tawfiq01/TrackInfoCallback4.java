package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback4
        implements TrackInfoListener
{
    final Audio93124 activity;

    final AudioItem item;

    TrackInfoCallback4(Audio93124 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Replaces progress dialog 3 with info dialog 2. Title and path come from the item, and the
     * tag fields come from info.
     */
    public final void onTrackInfo(TrackInfo info)
    {
        this.activity.removeDialog(3);
        Audio93124.clearTrackFields(this.activity);

        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info gives empty artist, album and year. The shoutcast field is always empty
        // here.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoPath = this.item.getPath();
        Audio93124.refreshTrackViews(this.activity);
        this.activity.showingTrackInfo = true;
        Audio93124.updateTrackLabel(this.activity);
        this.activity.showDialog(2);
    }
}
