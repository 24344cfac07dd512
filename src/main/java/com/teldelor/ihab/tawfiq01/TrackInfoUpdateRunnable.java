package com.teldelor.ihab.tawfiq01;

final class TrackInfoUpdateRunnable implements Runnable {
    final Audio93127 activity;
    final AudioItem item;

    TrackInfoUpdateRunnable(Audio93127 audio, AudioItem item) {
        this.activity = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and URL. Every other info field is blanked.
        this.activity.removeDialog(3);
        Audio93127.clearTrackInfo(this.activity);
        Audio93127.updateTrackInfoTitle(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoUrl = this.item.getUrl();
        Audio93127.resetTrackInfoState(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
