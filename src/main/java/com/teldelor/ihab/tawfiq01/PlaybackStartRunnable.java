package com.teldelor.ihab.tawfiq01;

final class PlaybackStartRunnable implements Runnable {
    final Audio93123 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    PlaybackStartRunnable(Audio93123 audio, AudioItem item, StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 for this item and its metadata. The item's key is used last,
     * after showingTrackInfo is set.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio93123.access$3200(this.audio, this.item, this.metadata);
        Audio93123.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio93123.access$4100(this.audio, this.item.getKey());
    }
}
