package com.teldelor.ihab.tawfiq01;

final class PlaybackStartRunnable implements Runnable {
    final Audio93118 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    PlaybackStartRunnable(Audio93118 audio, AudioItem item, StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 for this item and its metadata. The item's URI is used last,
     * after showingTrackInfo is set.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.metadata);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewErrorHtml(this.item.getUri());
    }
}
