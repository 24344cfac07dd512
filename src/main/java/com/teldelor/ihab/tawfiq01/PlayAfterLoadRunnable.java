package com.teldelor.ihab.tawfiq01;

final class PlayAfterLoadRunnable implements Runnable {
    final StreamMetadata result;
    final AudioItem item;
    final Audio93130 audio;
    
    PlayAfterLoadRunnable(Audio93130 audio, AudioItem item, StreamMetadata result) {
        super();
        this.audio = audio;
        this.item = item;
        this.result = result;
    }
    
    /**
     * Removes dialog 3, shows dialog 2 with infoDialogShown set, then passes the item's url to
     * access$4100.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio93130.access$3200(this.audio, this.item, this.result);
        Audio93130.access$4600(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
        Audio93130.access$4100(this.audio, this.item.getUrl());
    }
}
