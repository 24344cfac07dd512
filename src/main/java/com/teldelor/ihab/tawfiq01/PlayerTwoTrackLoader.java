/*
 * Carries one item and its metadata into the activity's track info display; showingTrackInfo is
 * set true before the dialog opens.
 */
package com.teldelor.ihab.tawfiq01;

final class PlayerTwoTrackLoader implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    final Audio93120 audio;
    
    PlayerTwoTrackLoader(Audio93120 audio, AudioItem audioitem, StreamMetadata trackmetadata) {
        super();
        this.audio = audio;
        item = audioitem;
        metadata = trackmetadata;
    }
    
    /**
     * Dialog 3 is removed and the info fields are filled before dialog 2 is shown.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, metadata);
        // Scroll resets to 0 so each new track's info opens at its top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
