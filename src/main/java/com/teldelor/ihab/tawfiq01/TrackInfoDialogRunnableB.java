package com.teldelor.ihab.tawfiq01;

final class TrackInfoDialogRunnableB implements Runnable {
    final Audio93123 audio;
    final AudioItem item;

    TrackInfoDialogRunnableB(Audio93123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and detail. Artist, album, year and shoutcast are
     * cleared, and dialog 3 is removed first.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio93123.access$5000(this.audio);
        Audio93123.access$5300(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDetail = this.item.getDetail();
        Audio93123.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
