/*
 * Shows dialog 2 for an item on the Audio93118 screen with no looked-up details. It closes dialog
 * 3, clears pendingItem and pendingTask, takes the title and description from the item, blanks the
 * other fields, and resets the scroll position to 0.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoDialogRunnableB implements Runnable {
    final Audio93118 audio;
    final AudioItem item;

    TrackInfoDialogRunnableB(Audio93118 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.pendingTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
