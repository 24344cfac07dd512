/*
 * Audio93116 counterpart of the dialog swap, using its named dialog constants. It drops the
 * metadata dialog, fills the track info from the item and metadata, scrolls to the top, and sets
 * showingTrackInfo before the track info dialog is shown.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayTrackVariantRunnable implements Runnable {

    private final Audio93116 audio;
    private final AudioItem item;
    private final StreamMetadata metadata;

    PlayTrackVariantRunnable(Audio93116 audio, AudioItem item, StreamMetadata metadata) {
        this.audio = audio;
        this.item = item;
        this.metadata = metadata;
    }

    /**
     * Replaces dialog 3 with dialog 2 for this item.
     */
    @Override
    public void run() {
        audio.removeDialog(Audio93116.METADATA_DIALOG);
        audio.setTrackInfo(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio93116.TRACK_INFO_DIALOG);
    }
}
