/*
 * Receives the result of a track info lookup for one item and presents it in Audio93133's track
 * info dialog, after removing the progress dialog and clearing the pending item.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback4
        implements TrackInfoListener
{
    final Audio93133 activity;

    final AudioItem item;

    TrackInfoCallback4(Audio93133 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Replaces progress dialog 3 with info dialog 2. Title and description come from the item, and
     * the tag fields come from info.
     */
    public final void onTrackInfo(TrackInfo info)
    {
        this.activity.removeDialog(Audio93133.DIALOG_GETTING_TRACK_INFO);
        this.activity.pendingItem = null;

        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info still opens the dialog, with artist, album and year as empty strings.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always blank on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // From here on, TaskCancelListener sees no loader and does nothing on cancel.
        this.activity.infoLoader = null;
        this.activity.showDialog(Audio93133.DIALOG_TRACK_INFO);
    }
}
