package com.teldelor.ihab.tawfiq01;

final class ResetTrackRunnable implements Runnable {

    private final Audio93115 audio;
    private final AudioItem item;

    ResetTrackRunnable(Audio93115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and info url. The views are refreshed after
     * clearing and before these fields are set.
     */
    @Override
    public void run() {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        audio.refreshTrackInfoViews();

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getInfoUrl();

        audio.prepareTrackDialog();

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
