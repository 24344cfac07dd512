package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallback3 implements TrackInfoListener {
    final Audio93122 audio;
    final AudioItem item;

    TrackInfoCallback3(Audio93122 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Replaces dialog 3 with dialog 2. Title and detail always come from the item. A null info
     * leaves artist, album and year empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio93122.access$5000(this.audio);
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
        Audio93122.access$4600(this.audio);
        this.audio.showingTrackInfo = true;
        Audio93122.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
