package com.teldelor.ihab.tawfiq01;

final class ResetTrackRunnable implements Runnable {

    private final Audio93115 audio;
    private final AudioItem item;

    ResetTrackRunnable(Audio93115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. The pending item and task are
     * cleared before these fields are set.
     */
    @Override
    public void run() {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.pendingTrackTask = null;

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
