/*
 * Swaps Audio93115's dialog 3 for dialog 2 for one item. It loads the item and stream metadata
 * into the track info and resets the scroll to the top. showingTrackInfo is set before dialog 2 is
 * shown.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayTrackRunnable implements Runnable {

    private final Audio93115 audio;
    private final AudioItem item;
    private final StreamMetadata metadata;

    PlayTrackRunnable(Audio93115 audio, AudioItem item, StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 for this item.
     */
    @Override
    public void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
