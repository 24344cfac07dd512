/*
 * Carries an AudioItem and its loaded StreamMetadata into Audio93134 on run; both are captured at
 * construction and handed to setTrackInfo before the info dialog opens.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayAfterLoadRunnable implements Runnable {
    final StreamMetadata result;
    final AudioItem item;
    final Audio93134 audio;
    
    PlayAfterLoadRunnable(Audio93134 audio, AudioItem item, StreamMetadata result) {
        super();
        this.audio = audio;
        this.item = item;
        this.result = result;
    }
    
    /**
     * Removes dialog 3, shows dialog 2 with showingInfo set, then passes the item's uri to
     * isNewHtml.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.result);
        // The offset is reset before showDialog, so dialog 2 starts from 0 rather than from an
        // earlier item's value.
        this.audio.infoScrollY = 0;
        this.audio.showingInfo = true;
        this.audio.showDialog(2);
        this.audio.isNewHtml(this.item.getUri());
    }
}
