package com.teldelor.ihab.tawfiq01;

final class PlaybackStartTask implements Runnable {
    final AudioItem item;
    final Audio93122 audio;
    final StreamMetadata result;

    PlaybackStartTask(Audio93122 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.audio = audio;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        // Swaps dialog 3 for dialog 2 filled from the result, then refreshes the cache status for
        // the item's HTML URL.
        this.audio.removeDialog(3);
        this.audio.fillTrackInfo(this.item, this.result);
        this.audio.prepareTrackInfo();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.refreshCacheStatus(this.item.getHtmlUrl());
    }
}
