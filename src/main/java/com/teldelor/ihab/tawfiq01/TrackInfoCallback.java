package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback implements TrackInfoListener {

    private final Audio93115 audio;
    private final AudioItem item;

    TrackInfoCallback(Audio93115 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo returned) {
        audio.removeDialog(3);

        if (returned != null) {
            audio.clearTrackInfo();
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = returned.getArtist();
            audio.trackInfoAlbum = returned.getAlbum();
            audio.trackInfoYear = returned.getYear();
            audio.trackInfoShoutcast = "";
            audio.trackInfoUrl = item.getInfoUrl();
            audio.prepareTrackDialog();
            audio.showingTrackInfo = true;
            audio.refreshTrackInfoViews();
            audio.showDialog(2);
        } else {
            audio.clearTrackInfo();
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoUrl = item.getInfoUrl();
            audio.prepareTrackDialog();

            audio.showingTrackInfo = true;
            audio.refreshTrackInfoViews();
            audio.showDialog(2);
        }
    }
}
