package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallbackB implements TrackInfoListener {
    final Audio93123 audio;
    final AudioItem item;

    TrackInfoCallbackB(Audio93123 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio93123.access$5000(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if(info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }

        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDetail = this.item.getDetail();
        Audio93123.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        Audio93123.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
