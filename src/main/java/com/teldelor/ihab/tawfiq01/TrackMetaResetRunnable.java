package com.teldelor.ihab.tawfiq01;

final class TrackMetaResetRunnable implements Runnable {
    final AudioItem item;
    final Audio93129 audio;

    TrackMetaResetRunnable(Audio93129 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, genre and comment
     * are always empty strings here.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio93129.access$5000(this.audio);
        Audio93129.access$5300(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio93129.access$4600(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
