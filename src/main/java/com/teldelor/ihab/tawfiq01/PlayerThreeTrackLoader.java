package com.teldelor.ihab.tawfiq01;

final class PlayerThreeTrackLoader implements Runnable {
    final Audio93121 audio;
    final StreamMetadata metadata;
    final AudioItem item;
    
    PlayerThreeTrackLoader(Audio93121 audio, AudioItem audioitem, StreamMetadata trackmetadata) {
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
        audio.showTrackMetadata(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
	}
}
