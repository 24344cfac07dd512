package com.teldelor.ihab.tawfiq01;

final class PlayerThreeTrackLoader implements Runnable {
    final Audio93121 audio;
    final TrackMetadata metadata;
    final AudioItem item;
    
    PlayerThreeTrackLoader(Audio93121 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        super();
        this.audio = audio;
        item = audioitem;
        metadata = trackmetadata;
    }

	/**
	 * Dialog 3 is removed and the info fields are filled before dialog 2 is shown. The info
	 * request for the item's key comes last.
	 */
	@Override
	public final void run() {
		audio.removeDialog(3);
        Audio93121.applyTrackMetadata(audio, item, metadata);
        Audio93121.clearTrackInfo(audio);
        audio.infoDialogShowing = true;
        audio.showDialog(2);
        Audio93121.requestTrackInfo(audio, item.getKey());
	}
}
