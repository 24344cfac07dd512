package com.teldelor.ihab.tawfiq01;

final class FileInfoListener implements TrackInfoListener {
    final Audio93134 audio;

    final AudioItem item;

    FileInfoListener(final Audio93134 audio, final AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    /**
     * Removes dialog 3, then shows dialog 2. With null info, artist, album and year become empty
     * strings; the shoutcast text is cleared on both paths.
     */
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.infoTitle = this.item.getTitle();
        if(info != null) {
            this.audio.infoArtist = info.getArtist();
            this.audio.infoAlbum = info.getAlbum();
            this.audio.infoYear = info.getYear();
        }
        else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }

        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.infoScrollY = 0;
        this.audio.showingInfo = true;
        this.audio.infoTask = null;
        this.audio.showDialog(2);
    }
}
