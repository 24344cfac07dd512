/*
 * Fills the info fields of Audio93130 for one AudioItem from TrackInfo and shows dialog 2 in place
 * of dialog 3. A null info gives empty artist, album and genre; the comment is always empty.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackInfoCallbackAlt implements TrackInfoListener {
    final AudioItem item;
    final Audio93130 audio;
    
    TrackInfoCallbackAlt(Audio93130 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.audio.removeDialog(3);
        Audio93130.access$5000(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        if(info != null) {
            this.audio.infoArtist = info.getArtist();
            this.audio.infoAlbum = info.getAlbum();
            this.audio.infoGenre = info.getGenre();
        }
        else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoGenre = "";
        }

        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio93130.access$4600(this.audio);
        // The two reset listeners clear this flag again when the dialog is cancelled or clicked.
        this.audio.infoDialogShown = true;
        Audio93130.access$5300(this.audio);
        this.audio.showDialog(2);
    }
}
