package com.teldelor.ihab.tawfiq01;

final class TrackMetaResetRunnable implements Runnable {
    final AudioItem item;
    final Audio93134 audio;

    TrackMetaResetRunnable(Audio93134 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast
     * text are always empty strings here.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.infoTask = null;
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.infoScrollY = 0;
        this.audio.showingInfo = true;
        this.audio.showDialog(2);
    }
}
