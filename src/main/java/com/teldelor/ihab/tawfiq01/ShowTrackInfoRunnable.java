/*
 * Closes the getting-track-info progress dialog and opens the track info dialog, filled only from
 * the item's title and description, with the tag fields blanked.
 */
package com.teldelor.ihab.tawfiq01;

final class ShowTrackInfoRunnable
        implements Runnable
{
    final Audio93133 activity;

    final AudioItem item;

    ShowTrackInfoRunnable(Audio93133 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only title and description. Unlike TrackInfoCallback4, infoLoader is
     * cleared before the fields are set.
     */
    public final void run()
    {
        this.activity.removeDialog(Audio93133.DIALOG_GETTING_TRACK_INFO);
        // With infoLoader cleared, TaskCancelListener finds no loader to cancel if the dialog is
        // cancelled later.
        this.activity.pendingItem = null;
        this.activity.infoLoader = null;

        this.activity.trackInfoTitle = this.item.getTitle();
        // Empty strings rather than null are stored for artist, album, year and Shoutcast.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset so ScrollToPositionRunnable3 brings the new dialog to the
        // top.
        this.activity.trackInfoScrollY = 0;

        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio93133.DIALOG_TRACK_INFO);
    }
}
