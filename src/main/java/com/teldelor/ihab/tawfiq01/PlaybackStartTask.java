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
        // Swaps dialog 3 for dialog 2 filled from the result, then checks the item's URI against
        // the last bad one.
        this.audio.removeDialog(3);
        this.audio.setStreamTrackInfo(this.item, this.result);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewHtml(this.item.getUri());
    }
}
