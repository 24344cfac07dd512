package com.teldelor.ihab.tawfiq01;

final class PlayTrackVariantRunnable implements Runnable {

    private final Audio93116 audio;
    private final AudioItem item;
    private final StreamMetadata callback;

    PlayTrackVariantRunnable(Audio93116 audio, AudioItem item, StreamMetadata callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    /**
     * Replaces dialog 3 with dialog 2 for this item.
     */
    @Override
    public void run() {
        audio.removeDialog(Audio93116.METADATA_DIALOG);
        audio.setTrackInfo(item, callback);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio93116.TRACK_INFO_DIALOG);
    }
}
