/*
 * Shows dialog 2 for an item without track info: only the title and description come from the
 * item, and artist, album, genre and comment are set to empty strings, unlike
 * TrackInfoCallbackAlt, which fills them from TrackInfo.
 */
package com.teldelor.ihab.tawfiq01;

final class TrackMetaResetRunnableAlt implements Runnable {
    final AudioItem item;
    final Audio93130 audio;

    TrackMetaResetRunnableAlt(Audio93130 audio, AudioItem item) {
        super();
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio93130.access$5000(this.audio);
        Audio93130.access$5300(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoGenre = "";
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio93130.access$4600(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
