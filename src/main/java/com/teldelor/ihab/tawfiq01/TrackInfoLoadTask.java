package com.teldelor.ihab.tawfiq01;

final class TrackInfoLoadTask implements Runnable {
    final AudioItem item;
    final Audio93121 audio;

    TrackInfoLoadTask(Audio93121 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the item's title and description. Artist, album, year and Shoutcast
        // fields are always empty.
        this.audio.removeDialog(3);
        this.audio.pendingTrackInfoItem = null;
        this.audio.metadataTask = null;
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
